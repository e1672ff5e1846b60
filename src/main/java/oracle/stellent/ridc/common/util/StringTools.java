package oracle.stellent.ridc.common.util;

public class StringTools {

  /**
   * @return true for null or the empty string
   */
  public static boolean isEmpty(String value) {
    return value == null || value.length() == 0;
  }
}
