/*
 * Builds the English texts of the library's error messages; RulesTest compares exception messages
 * with these methods' results.
 */
package oracle.stellent.ridc.i18n.locale;

/**
 * Messages of the client library.
 */
public class RIDCMessages {

  public static String protocol_null_parameter() {
    return "A required parameter is null.";
  }

  public static String protocol_requires_support(String charset) {
    return "The protocol requires support for the charset " + charset + ".";
  }
}
