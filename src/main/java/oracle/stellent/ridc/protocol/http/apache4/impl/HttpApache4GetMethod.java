/*
 * Builds an HttpClient 4 HttpGet for the URL and records the owning client in the inherited fields
 * httpClient and method.
 */
package oracle.stellent.ridc.protocol.http.apache4.impl;

import org.apache.http.client.methods.HttpGet;

public class HttpApache4GetMethod extends HttpApache4Method<HttpGet> {

  public HttpApache4GetMethod(String url, HttpApache4Client httpApache4Client) {
    this.httpClient = httpApache4Client;
    this.method = new HttpGet(url);
  }
}
