package oracle.stellent.ridc.common.util;

/**
 * A name and its value, such as a query string parameter.
 */
public class NameValuePair {
  private String m_name;
  private String m_value;

  public NameValuePair(String name, String value) {
    m_name = name;
    m_value = value;
  }

  public String getName() {
    return m_name;
  }

  public String getValue() {
    return m_value;
  }
}
