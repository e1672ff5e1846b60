/*
 * Adapts an Apache HttpClient 4 DefaultHttpClient to the RIDC client interface. Cookies,
 * credentials, proxy, socket timeout and preemptive basic authentication are applied to the
 * wrapped client. GET and POST method objects are created bound to this instance, so they run
 * through it. Each new wrapped client registers a cookie spec under "idcAllCookies", which a
 * method can select as its cookie policy. resetState swaps in a new wrapped client, which drops
 * the cookies, credentials, interceptors and parameters set on the old one.
 */
package oracle.stellent.ridc.protocol.http.apache4.impl;

import java.io.IOException;
import java.util.List;

import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.protocol.http.apache4.utils.Apache4Utils;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class HttpApache4Client implements RIDCHttpClient {
  /**
   * Replaced by resetState, so a caller that saved an earlier getDelegateObject result keeps the
   * old instance.
   */
  DefaultHttpClient client;

  public HttpApache4Client() {
    client = new DefaultHttpClient();
    client.getCookieSpecs().register("idcAllCookies" , new Apache4CookieSpecFactory());

  }

  @Override
  public void addCookie(RIDCCookie cookie) {
    // Only name, value, domain, path and the secure flag are copied into the store.
    BasicClientCookie aCookie = new BasicClientCookie(cookie.getName(), cookie.getValue());
    aCookie.setDomain(cookie.getDomain());
    aCookie.setPath(cookie.getPath());
    aCookie.setSecure(cookie.isSecure());
    client.getCookieStore().addCookie(aCookie);
  }

  @Override
  public void clear() {
    client.setParams(null);
  }

  @Override
  public List<RIDCCookie> getCookies() {
    List<Cookie> aCookies = client.getCookieStore().getCookies();
    return Apache4Utils.convert(aCookies);
  }

  @Override
  public void resetState() {
    client = new DefaultHttpClient();
    client.getCookieSpecs().register("idcAllCookies" , new Apache4CookieSpecFactory());

  }

  @Override
  public void setAuthenticationPreemptive(boolean authPreemptive) {
    if (authPreemptive) {
      // Index 0 puts the interceptor ahead of the client's other request interceptors; removal is
      // by class, so it drops every interceptor of this anonymous class.
      client.addRequestInterceptor(preemptiveAuthHandler, 0);
    }
    else {
      client.removeRequestInterceptorByClass(preemptiveAuthHandler.getClass());
    }
  }

  @Override
  public void setCredentials(String scope, oracle.stellent.ridc.auth.Credentials idcCredentials) {
    AuthScope authScope = null;
    // "any", in any letter case, maps to AuthScope.ANY, which matches every host, port and realm.
    // Any other value is used as a host name, matched on any port.
    if ("any".equalsIgnoreCase(scope)) {
      authScope = AuthScope.ANY;
    }
    else {
      authScope = new AuthScope(scope, AuthScope.ANY_PORT);
    }

    org.apache.http.auth.Credentials apacheCredentials = Apache4Utils.convertCredentials(idcCredentials);
    client.getCredentialsProvider().setCredentials(authScope, apacheCredentials);

  }

  @Override
  public void setProxy(String proxyHost, int proxyPort, String proxyUsername, String proxyPassword, String proxyRealm) {
    HttpHost hcProxyHost = new HttpHost(proxyHost, proxyPort);
    if (!StringTools.isEmpty(proxyUsername)) {
      // Proxy credentials are scoped to the proxy's host and port, and none are registered when
      // the user name is empty.
      client.getCredentialsProvider().setCredentials(new AuthScope(proxyHost, proxyPort), new UsernamePasswordCredentials(proxyUsername,
          proxyPassword));
    }
    // The default proxy is set on the client's parameters, so every request the client runs
    // afterwards is routed through it.
    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, hcProxyHost);

  }

  @Override
  public void setSocketTimeout(int socketTimeout) {
    // The timeout is in milliseconds and goes on the client's parameters, so it applies to methods
    // executed afterwards.
    HttpConnectionParams.setSoTimeout(client.getParams(), socketTimeout);

  }

  @Override
  public HttpApache4GetMethod getGetMethod(String url) {
    return new HttpApache4GetMethod(url, this);
  }

  @Override
  public HttpApache4PostMethod getPostMethod(String url) {
    return new HttpApache4PostMethod(url, this);
  }

  @Override
  public DefaultHttpClient getDelegateObject() {
    return client;
  }

  HttpRequestInterceptor preemptiveAuthHandler = new HttpRequestInterceptor() {

    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {

      AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
      CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);

      HttpHost targetHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);

      // If no auth scheme has been initialized yet
      if (authState.getAuthScheme() == null) {
        // Credentials are looked up for the target's exact host and port, and a scope set with
        // "any" matches here as well.
        AuthScope authScope = new AuthScope(targetHost.getHostName(), targetHost.getPort());
        // Obtain credentials matching the target host
        org.apache.http.auth.Credentials creds = credsProvider.getCredentials(authScope);
        // If found, generate BasicScheme preemptively
        if (creds != null) {
          // With the scheme and credentials set before sending, the Authorization header goes out
          // on the first request instead of after a 401 challenge.
          authState.setAuthScheme(new BasicScheme());
          authState.setCredentials(creds);
        }
      }

    }
  };
}
