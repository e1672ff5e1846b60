/*
 * Implements RIDCHttpMethod once for every HttpClient 3 method type by forwarding each call to the
 * wrapped HttpMethodBase; a subclass only constructs the library method and sets the owning
 * client. Library headers and URIs are converted into RIDCHttpHeaderImpl and java.net.URI on the
 * way out. execute picks a log id, hands the request to logRequest, then runs it on the owning
 * client's current HttpClient, so the status, header and body getters have a response to read only
 * afterwards, and releaseConnection comes last.
 */
package oracle.stellent.ridc.protocol.http.apache3.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.common.http.impl.RIDCHttpHeaderImpl;
import oracle.stellent.ridc.common.util.NameValuePair;
import oracle.stellent.ridc.common.util.ServiceLog;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

public abstract class HttpApache3Method<M extends HttpMethodBase> implements RIDCHttpMethod {
  /**
   * A wrapper, not the library client, so execute finds the HttpClient that is current after any
   * resetState.
   */
  protected HttpApache3Client ridcClient;

  /**
   * Null until a subclass constructor sets it; every method here dereferences it.
   */
  protected M apacheMethod = null;

  /**
   * Null unless setServiceLog was called, in which case execute makes its own id.
   */
  protected ServiceLog serviceLog;

  @Override
  public void addRequestHeader(String name, String value) {
    apacheMethod.addRequestHeader(name, value);
  }

  @Override
  public InputStream getResponseBodyAsStream() throws IOException {
    return this.apacheMethod.getResponseBodyAsStream();
  }

  /**
   * @return the header identified by headerName
   */
  @Override
  public RIDCHttpHeader getResponseHeader(String headerName) {
    Header header = apacheMethod.getResponseHeader(headerName);
    // Gives null when the response has no such header, as TransportJobsTest checks with X-Absent.
    return header == null ? null : new RIDCHttpHeaderImpl(header.getName(), header.getValue());
  }

  @Override
  public List<RIDCHttpHeader> getResponseHeaders() {
    List<RIDCHttpHeader> headers = new ArrayList<RIDCHttpHeader>();
    for (Header h : apacheMethod.getResponseHeaders()) {
      headers.add(new RIDCHttpHeaderImpl(h.getName(), h.getValue()));
    }
    return headers;
  }

  @Override
  public int getStatusCode() {
    return this.apacheMethod.getStatusCode();
  }

  @Override
  public String getStatusLine() {
    // Meant for after execute: until a response is read the library has no status line to turn
    // into text, such as "HTTP/1.1 200 OK".
    return this.apacheMethod.getStatusLine().toString();
  }

  /**
   * Returns the URL, which can be affected by followed redirects
   */
  @Override
  public URI getURI() throws URISyntaxException {
    try {
      // The escaped form keeps percent escapes, so java.net.URI parses it without encoding them
      // again; before execute it is the requested URL, after a followed redirect the new location.
      return new URI(apacheMethod.getURI().getEscapedURI());
    } catch (URIException e) {
      // The library's exception becomes the JDK's, with the method's path as the input.
      throw new URISyntaxException(apacheMethod.getPath(), e.getMessage());
    }
  }

  @Override
  public void releaseConnection() {
    this.apacheMethod.releaseConnection();
  }

  @Override
  public void setCookiePolicy(String cookiePolicy) {
    this.apacheMethod.getParams().setCookiePolicy(cookiePolicy);
  }

  /**
   * HttpClient 3 follows no redirect of a POST: there the redirect answer reaches the caller.
   */
  @Override
  public void setFollowRedirects(boolean followRedirects) {
    // For a POST the flag always ends up false, so TransportJobsTest gets status 302 back from a
    // redirect instead of the target page.
    this.apacheMethod.setFollowRedirects(followRedirects && !(apacheMethod instanceof EntityEnclosingMethod));
  }

  @Override
  public void setRequestHeader(String headerName, String headerValue) {
    this.apacheMethod.setRequestHeader(headerName, headerValue);
  }

  @Override
  public void setParameter(String param, String value) {
    // Sets the method's own params, which hold only for this request, not the client's.
    apacheMethod.getParams().setParameter(param, value);
  }

  /**
   * The names and values are URL-encoded in UTF-8.
   */
  @Override
  public void setQueryString(List<NameValuePair> nvpairList) {
    List<org.apache.commons.httpclient.NameValuePair> pairs = new ArrayList<org.apache.commons.httpclient.NameValuePair>();
    for (NameValuePair nv : nvpairList) {
      pairs.add(new org.apache.commons.httpclient.NameValuePair(nv.getName(), nv.getValue()));
    }
    // Replaces any query already in the URL. For example ("q t", "a b&c é") becomes
    // q+t=a+b%26c+%C3%A9, spaces turning into plus signs.
    apacheMethod.setQueryString(pairs.toArray(new org.apache.commons.httpclient.NameValuePair[0]));
  }

  @Override
  public RIDCHttpClient getRidcClient() {
    return this.ridcClient;
  }

  @Override
  public int execute() throws IOException {
    // A new id is made on each execute without a service log, for example a nanoTime of 255 gives
    // "ff", so requests of one call share an id only through setServiceLog.
    String logID = serviceLog != null ? serviceLog.getLogId() : ServiceLog.toId(System.nanoTime());
    logRequest(logID, this.apacheMethod);
    // The delegate is looked up now, so cookies, credentials, proxy and timeout come from the
    // client's current state; the status code is returned, and I/O failures such as
    // SocketTimeoutException reach the caller.
    return ridcClient.getDelegateObject().executeMethod(this.apacheMethod);
  }

  @Override
  public void setServiceLog(ServiceLog serviceLog) {
    this.serviceLog = serviceLog;
  }

  /**
   * Called by execute before sending, with the chosen id and the library method; in this class it
   * does nothing.
   */
  protected void logRequest(String logID, M method) {
  }
}
