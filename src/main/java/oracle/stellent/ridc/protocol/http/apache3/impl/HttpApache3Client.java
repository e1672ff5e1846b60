/*
 * Adapts one HttpClient 3 instance to RIDCHttpClient: cookies, credentials and proxy credentials
 * go into its HttpState, the socket timeout and preemptive flag into its params, and the proxy
 * host into its host configuration. Library-neutral cookies and credentials are converted on the
 * way in and out. Both method factories pass this wrapper rather than the HttpClient, and
 * HttpApache3Method.execute asks it for getDelegateObject only when it runs, so a get method uses
 * whatever client and settings are current at execute, even after resetState.
 */
package oracle.stellent.ridc.protocol.http.apache3.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.protocol.http.apache3.utils.AllCookieSpec;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;

public class HttpApache3Client implements RIDCHttpClient {
  /**
   * Replaced by resetState, so other code reaches it through getDelegateObject at the moment of
   * use rather than keeping it.
   */
  HttpClient client;

  public HttpApache3Client() {
    client = new HttpClient();
    // CookiePolicy keeps a static registry, so the name "idcAllCookies" becomes usable through
    // setCookiePolicy on methods of any HttpClient 3 client in the JVM, including one made later
    // by resetState; each new wrapper registers it again under the same name.
    CookiePolicy.registerCookieSpec("idcAllCookies", AllCookieSpec.class);
  }

  @Override
  public void addCookie(RIDCCookie cookie) {
    // The RIDCCookie expiry is not passed: the library cookie gets a null expiry date, and it
    // joins the current state, so a later resetState discards it.
    client.getState().addCookie(new Cookie(cookie.getDomain(), cookie.getName(), cookie.getValue(), cookie.getPath(),
        (Date) null, cookie.isSecure()));
  }

  @Override
  public void clear() {
    // Empties the client params only, so the socket timeout and preemptive flag fall back to
    // library defaults while cookies, credentials and the proxy stay; TransportJobsTest relies on
    // this to lift a 300 ms timeout.
    client.getParams().clear();
  }

  @Override
  public List<RIDCCookie> getCookies() {
    List<RIDCCookie> ridcCookies = new ArrayList<RIDCCookie>();
    for (Cookie c : client.getState().getCookies()) {
      // Builds a fresh list of copies, so changing the returned list leaves the state untouched;
      // each copy reports expiry -1.
      ridcCookies.add(new RIDCCookie(c.getDomain(), c.getName(), c.getValue(), c.getPath(), -1, c.getSecure()));
    }
    return ridcCookies;
  }

  @Override
  public void resetState() {
    // Dropping the old client discards its cookies, credentials, proxy, timeout and preemptive
    // flag together; the idcAllCookies registration is static and stays.
    client = new HttpClient();
  }

  @Override
  public void setAuthenticationPreemptive(boolean authPreemptive) {
    client.getParams().setAuthenticationPreemptive(authPreemptive);
  }

  @Override
  public void setCredentials(String scope, Credentials idcCredentials) {
    AuthScope authScope = null;
    // "any" matches in any letter case; any other value is used as a host name and matched on
    // every port.
    if ("any".equalsIgnoreCase(scope)) {
      authScope = AuthScope.ANY;
    }
    else {
      authScope = new AuthScope(scope, AuthScope.ANY_PORT);
    }
    // HttpState picks the best-matching scope at request time, so an entry for a host wins over
    // the "any" entry for that host, as TransportJobsTest expects for localhost.
    client.getState().setCredentials(authScope, convertCredentials(idcCredentials));
  }

  @Override
  public void setProxy(String proxyHost, int proxyPort, String proxyUsername, String proxyPassword, String proxyRealm) {
    // Proxy credentials are stored only when a user name is given, and only for exactly this proxy
    // host and port; the proxy itself is set in every case.
    if (!StringTools.isEmpty(proxyUsername)) {
      client.getState().setProxyCredentials(new AuthScope(proxyHost, proxyPort), new UsernamePasswordCredentials(proxyUsername,
          proxyPassword));
    }
    client.getHostConfiguration().setProxy(proxyHost, proxyPort);
  }

  @Override
  public void setSocketTimeout(int socketTimeout) {
    // In milliseconds, read by each later execute; HttpClient 3 treats 0 as no timeout.
    client.getParams().setSoTimeout(socketTimeout);
  }

  @Override
  public HttpApache3GetMethod getGetMethod(String url) {
    // The method keeps this wrapper and builds its library GetMethod from the URL at once.
    return new HttpApache3GetMethod(url, this);
  }

  @Override
  public HttpApache3PostMethod getPostMethod(String url) {
    return new HttpApache3PostMethod(url, this);
  }

  @Override
  public HttpClient getDelegateObject() {
    return client;
  }

  /**
   * Returns null for null input, for an unrecognised Credentials type, or when the wrapped object
   * is not an HttpClient 3 Credentials.
   */
  private static org.apache.commons.httpclient.Credentials convertCredentials(Credentials idcCredentials) {
    org.apache.commons.httpclient.Credentials credentials = null;
    if (idcCredentials instanceof Credentials.BasicCredentials) {
      Credentials.BasicCredentials basicCreds = (Credentials.BasicCredentials) idcCredentials;
      credentials = new UsernamePasswordCredentials(basicCreds.getUserName(), basicCreds.getPassword());
    } else if (idcCredentials instanceof Credentials.UserNameOnlyCredentials) {
      // Only the user name string is passed, through the single-argument constructor.
      credentials = new UsernamePasswordCredentials(((Credentials.UserNameOnlyCredentials) idcCredentials).getUserName());
    } else if (idcCredentials instanceof Credentials.HttpClientCredentials) {
      // Used only when it is an HttpClient 3 Credentials; an object of another library, such as
      // HttpClient 4 credentials, gives null.
      Object wrapped = ((Credentials.HttpClientCredentials) idcCredentials).getCredentials();
      if (wrapped instanceof org.apache.commons.httpclient.Credentials) {
        credentials = (org.apache.commons.httpclient.Credentials) wrapped;
      }
    }
    return credentials;
  }
}
