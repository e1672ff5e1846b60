/*
 * Builds an HttpClient 3 GetMethod for the URL and records the owning client, the two fields that
 * HttpApache3Method forwards to and executes through.
 */
package oracle.stellent.ridc.protocol.http.apache3.impl;

import org.apache.commons.httpclient.methods.GetMethod;

public class HttpApache3GetMethod extends HttpApache3Method<GetMethod> {

  public HttpApache3GetMethod(String url, HttpApache3Client httpApache3Client) {
    this.ridcClient = httpApache3Client;
    this.apacheMethod = new GetMethod(url);
  }
}
