/*
 * Base for RIDC HTTP methods on HttpClient 4 that wrap a request object of type M; subclasses set
 * method and httpClient. execute logs the request, runs it through the owning client's
 * DefaultHttpClient with a fresh context, stores the response and context, then logs the response.
 * The status, header and body accessors read that stored response, so they need execute to have
 * run first. logRequest is an empty hook for subclasses, while logResponse writes a TRACE summary.
 */
package oracle.stellent.ridc.protocol.http.apache4.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.common.http.impl.RIDCHttpHeaderImpl;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.common.util.HttpUtils;
import oracle.stellent.ridc.common.util.NameValuePair;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.protocol.http.apache4.utils.Apache4Utils;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public abstract class HttpApache4Method<M extends HttpRequestBase> implements  RIDCHttpMethod {
  private ILog m_log = LogFactory.getLog(HttpApache4Method.class);
  protected HttpApache4Client httpClient;

  protected M method = null;

  /**
   * Both stay null until execute, and each execute replaces them.
   */
  private HttpResponse response;
  private HttpContext context;

  protected ServiceLog serviceLog;

  @Override
  public void addRequestHeader(String name, String value) {
    method.addHeader(name, value);
  }

  @Override
  public InputStream getResponseBodyAsStream() throws IOException {
    return this.response.getEntity().getContent();
  }

  /**
   * @return the header identified by headerName
   */
  @Override
  public RIDCHttpHeader getResponseHeader(String headerName) {
    Header[] headers = response.getHeaders(headerName);
    // Only the first header with that name is returned, and null when there is none.
    if ((headers != null) && (headers.length > 0)) {
      return new RIDCHttpHeaderImpl(headers[0].getName(), headers[0].getValue());
    }
    return null;
  }

  @Override
  public List<RIDCHttpHeader> getResponseHeaders() {

    Header[] allHeaders = response.getAllHeaders();
    return Apache4Utils.convertToRIDCHeaders(allHeaders);

  }

  @Override
  public int getStatusCode() {
    return this.response.getStatusLine().getStatusCode();
  }

  @Override
  public String getStatusLine() {
    return this.response.getStatusLine().toString();
  }

  @Override
  /**
   * Returns the URL, which can be affected by followed redirects
   */
  public URI getURI() throws URISyntaxException {
    // Before any execution there is no context, so the URI is the one the request was built with.
    if (context == null) {
      return method.getURI(); // pre-first-execution, so return the original
    }
    HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
    HttpHost currentHost = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
    return currentReq.getURI().isAbsolute() ? currentReq.getURI() : new URI(currentHost.toURI()).resolve(currentReq.getURI());
  }

  @Override
  public void releaseConnection() {
    // abort stops the request and shuts its connection down rather than returning it for reuse.
    this.method.abort();

  }

  @Override
  public void setCookiePolicy(String cookiePolicy) {
    // The policy is per method, for example the "idcAllCookies" spec that HttpApache4Client
    // registers.
    HttpClientParams.setCookiePolicy(this.method.getParams(), cookiePolicy);
  }

  @Override
  public void setFollowRedirects(boolean followRedirects) {
    HttpParams httpParams = this.method.getParams();
    HttpClientParams.setRedirecting(httpParams, followRedirects);
    // Circular redirects are allowed, so a redirect back to an earlier URI is followed. The limit
    // of 25 ends redirect loops.
    httpParams.setBooleanParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
    int redirectLimit = 25;
    httpParams.setIntParameter(ClientPNames.MAX_REDIRECTS, redirectLimit);
  }


  @Override
  public void setRequestHeader(String headerName, String headerValue) {
    this.method.setHeader(headerName, headerValue);
  }

  @Override
  public void setParameter(String param, String value) {    
    // The value goes into the request's parameters, not into its query string or body.
    method.getParams().setParameter(param, value);
  }

  @Override
  public void setQueryString(List<NameValuePair> nvpairList) {

    // The pairs are form-encoded as UTF-8 and replace the URI's whole query string.
    String formattedString = URLEncodedUtils.format(Apache4Utils.convertNVPair(nvpairList),"UTF-8");
    URI uri = HttpUtils.replaceQueryString(method.getURI(), formattedString);
    method.setURI(uri);
  }

  @Override
  public RIDCHttpClient getRidcClient() {
    return this.httpClient;
  }

  @Override
  public int execute() throws IOException {
    // The id comes from the service log when one is set, otherwise from System.nanoTime. The
    // request and response entries share it so they can be paired.
    String logID = serviceLog != null ? serviceLog.getLogId() : ServiceLog.toId(System.nanoTime());
    logRequest(logID, this.method);
    DefaultHttpClient client = (DefaultHttpClient) getRidcClient().getDelegateObject();
    // A fresh context per call makes getURI reflect only this execution's redirects.
    context = new BasicHttpContext();
    this.response = client.execute(this.method, context);
    logResponse(logID, this.method, response);
    return this.response.getStatusLine().getStatusCode();
  }

  @Override
  public void setServiceLog(ServiceLog serviceLog) {
    this.serviceLog = serviceLog;
  }
  
  protected void logRequest(String logID, M method) {
  }

  protected void logResponse(String logID, M method, HttpResponse  httpResponse) {
    if (m_log.isLogEnabled(ILog.Level.TRACE)) {
      StringBuilder sb = new StringBuilder();
      // Any method that is not an HttpPost is labelled GET.
      String m =  method instanceof HttpPost ? "POST " : "GET ";
      sb.append(m).append("response status: ").append(getStatusCode());
      sb.append(" ").append(getStatusLine()).append("\n");
      try {
        sb.append("URI: ").append(getURI()).append("\n");
      } catch (URISyntaxException e) {
      }
      sb.append("Client cookies: \n");
      for (RIDCCookie cookie : this.getRidcClient().getCookies()) {
        sb.append("  ").append(cookie.toString()).append("; domain=").append(cookie.getDomain()).append("\n");
      }
      sb.append("Response headers: \n");
      for (RIDCHttpHeader h : this.getResponseHeaders()) {
        sb.append("  ").append(h.getName()).append(": ").append(h.getValue());
        sb.append("\n");
      }
      // The "[<-]" marker and shared logID pair this entry with the request's "[->]" entry.
      m_log.log(String.format("[<-]%s [RESPONSE]\n%s", logID, sb.toString()), ILog.Level.TRACE);
    }
  }
}
