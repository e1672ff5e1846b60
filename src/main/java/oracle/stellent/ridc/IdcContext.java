package oracle.stellent.ridc;

/**
 * Context of the client library.
 */
public class IdcContext {

  /**
   * The names of the user name and password fields of a login form.
   */
  public static class LoginForm {
    private String m_usernameField;
    private String m_passwordField;

    public LoginForm(String usernameField, String passwordField) {
      m_usernameField = usernameField;
      m_passwordField = passwordField;
    }

    public String getUsernameField() {
      return m_usernameField;
    }

    public String getPasswordField() {
      return m_passwordField;
    }
  }
}
