/*
 * Describes one request on a transport and then its response: the caller sets headers, query,
 * parameters, cookie policy and redirects, calls execute, reads the status, headers and body
 * stream, and finally releases the connection. getRidcClient leads back to the client that made
 * the method.
 */
package oracle.stellent.ridc.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import oracle.stellent.ridc.common.util.NameValuePair;
import oracle.stellent.ridc.common.util.ServiceLog;

/**
 * An HTTP request of a transport and, once executed, its response.
 */
public interface RIDCHttpMethod {

  void addRequestHeader(String name, String value);

  InputStream getResponseBodyAsStream() throws IOException;

  RIDCHttpHeader getResponseHeader(String headerName);

  List<RIDCHttpHeader> getResponseHeaders();

  int getStatusCode();

  String getStatusLine();

  URI getURI() throws URISyntaxException;

  /**
   * Callers in Example and TransportJobsTest call this after reading the whole body stream.
   */
  void releaseConnection();

  /**
   * TransportJobsTest passes "idcAllCookies", the name that HttpApache3Client registers in its
   * constructor.
   */
  void setCookiePolicy(String cookiePolicy);

  void setFollowRedirects(boolean followRedirects);

  void setRequestHeader(String headerName, String headerValue);

  void setParameter(String param, String value);

  void setQueryString(List<NameValuePair> nvpairList);

  RIDCHttpClient getRidcClient();

  /**
   * @return the status code of the response
   */
  int execute() throws IOException;

  /**
   * HttpApache3Method logs under this id; without one, each execute makes a new id from the clock.
   */
  void setServiceLog(ServiceLog serviceLog);
}
