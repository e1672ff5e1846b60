/*
 * Holds a cookie's domain, name, value, path, expiry and secure flag apart from any HTTP library,
 * so callers read and add cookies the same way on each transport; HttpApache3Client, for one,
 * copies between this and HttpClient 3 cookies in addCookie and getCookies.
 */
package oracle.stellent.ridc;

/**
 * A cookie of the client, the same for every transport.
 */
public class RIDCCookie {
  private String m_domain;
  private String m_name;
  private String m_value;
  private String m_path;
  private int m_expiry;
  private boolean m_secure;

  public RIDCCookie(String domain, String name, String value, String path, int expiry, boolean secure) {
    m_domain = domain;
    m_name = name;
    m_value = value;
    m_path = path;
    m_expiry = expiry;
    m_secure = secure;
  }

  public String getDomain() {
    return m_domain;
  }

  public String getName() {
    return m_name;
  }

  public String getValue() {
    return m_value;
  }

  public String getPath() {
    return m_path;
  }

  public boolean isSecure() {
    return m_secure;
  }

  /**
   * @return name=value
   */
  @Override
  public String toString() {
    // Domain, path and flags are left out, so Example's printout of the session cookie shows only
    // something like session=abc.
    return m_name + "=" + m_value;
  }
}
