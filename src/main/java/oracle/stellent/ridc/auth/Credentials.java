package oracle.stellent.ridc.auth;

/**
 * Credentials that a caller gives the client.
 */
public interface Credentials {

  /**
   * A user name and a password.
   */
  class BasicCredentials implements Credentials {
    private String m_userName;
    private String m_password;

    public BasicCredentials(String userName, String password) {
      m_userName = userName;
      m_password = password;
    }

    public String getUserName() {
      return m_userName;
    }

    public String getPassword() {
      return m_password;
    }
  }

  /**
   * A user name alone.
   */
  class UserNameOnlyCredentials implements Credentials {
    private String m_userName;

    public UserNameOnlyCredentials(String userName) {
      m_userName = userName;
    }

    public String getUserName() {
      return m_userName;
    }
  }

  /**
   * Wraps the credentials object of the HTTP library of a transport.
   */
  class HttpClientCredentials implements Credentials {
    private Object m_credentials;

    public HttpClientCredentials(Object credentials) {
      m_credentials = credentials;
    }

    public Object getCredentials() {
      return m_credentials;
    }
  }
}
