package oracle.stellent.ridc.common.http;

import java.util.List;

import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.auth.Credentials;

/**
 * The HTTP client of a transport: holds cookies, credentials and settings, and makes the methods.
 */
public interface RIDCHttpClient {

  void addCookie(RIDCCookie cookie);

  void clear();

  List<RIDCCookie> getCookies();

  void resetState();

  void setAuthenticationPreemptive(boolean authPreemptive);

  /**
   * @param scope "any" for every host, else the name of the host that the credentials are for
   */
  void setCredentials(String scope, Credentials credentials);

  void setProxy(String proxyHost, int proxyPort, String proxyUsername, String proxyPassword, String proxyRealm);

  void setSocketTimeout(int socketTimeout);

  RIDCHttpMethod getGetMethod(String url);

  RIDCHttpPostMethod getPostMethod(String url);

  /**
   * @return the client of the HTTP library that this transport wraps
   */
  Object getDelegateObject();
}
