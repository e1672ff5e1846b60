/*
 * Gives the wrapped HttpPost its body in one of three forms: URL-encoded form fields, a single
 * string with its content type, or a multipart body of string and file parts. Every setter
 * replaces the current entity, so the last call decides what is sent. Form fields collect in a
 * list that other setters leave alone and that is encoded again in full on each addition, and
 * login credentials arrive as two more form fields.
 */
package oracle.stellent.ridc.protocol.http.apache4.impl;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpPart;
import oracle.stellent.ridc.common.http.RIDCHttpPostMethod;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.protocol.http.apache4.obj.Apache4InputStreamBody;
import oracle.stellent.ridc.protocol.http.apache4.obj.Apache4StringBody;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

public class HttpApache4PostMethod extends HttpApache4Method<HttpPost> implements RIDCHttpPostMethod {
  /**
   * Keeps every field added so far, in order, so each new form entity holds all of them.
   */
  private List<NameValuePair> parameters = new ArrayList<NameValuePair>();

  public HttpApache4PostMethod(String url, HttpApache4Client httpApache4Client) {
    this.httpClient = httpApache4Client;
    this.method = new HttpPost(url);
  }

  /**
   * Adds a form field; the fields are sent as a URL-encoded UTF-8 form.
   */
  @Override
  public void addParameter(String paramName, String paramValue) {
    parameters.add(new BasicNameValuePair(paramName, paramValue));
    // Replaces whatever entity was set before, including a string or multipart one. For example
    // "title" = "a&b c" then user jo and a password "s=1" give title=a%26b+c&user=jo&pass=s%3D1.
    this.method.setEntity(new UrlEncodedFormEntity(parameters, Consts.UTF_8));
  }

  @Override
  public void setRequestEntity(String content, String contentType, String encoding) {
    // The charset is appended to the content type, so "text/xml" with "UTF-8" is sent as text/xml;
    // charset=UTF-8.
    this.method.setEntity(new StringEntity(content, ContentType.create(contentType, encoding)));
  }

  /**
   * Browser compatible mode writes no Content-Transfer-Encoding, and the file names in the encoding.
   */
  @Override
  public void setRequestEntity(List<RIDCHttpPart<?>> multipartParts, String encoding) throws UnsupportedEncodingException {
    // The builder charset writes the part headers, so a file name such as résumé.txt goes out in
    // UTF-8; a null or unknown encoding fails in Charset.forName here.
    MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
        .setCharset(Charset.forName(encoding));
    for (RIDCHttpPart<?> p : multipartParts) {
      // A part whose type is null matches neither branch and is left out of the body.
      if (RIDCHttpPart.PartType.STRING == p.getType()) {
        // A string part needs String content and a non-null charset name; its own encoding, not
        // the body's, encodes the text.
        builder.addPart(p.getName(), new Apache4StringBody((String) p.getContent(), Charset.forName(p.getEncoding())));
      } else if (RIDCHttpPart.PartType.TRANSFERFILE == p.getType()) {
        TransferFile file = (TransferFile) p.getContent();
        // The part's encoding goes on as a name without Charset.forName, so TransportJobsTest can
        // pass null for a file part; the stream is handed over and read when the body is written.
        builder.addPart(p.getName(), new Apache4InputStreamBody(file.getInputStream(), file.getContentType(),
            file.getFileName(), p.getEncoding()));
      }
    }
    // The built entity carries the multipart/form-data content type with its boundary, and it
    // replaces any form fields or string body set earlier.
    this.method.setEntity(builder.build());
  }

  @Override
  public void addLoginFormCredentials(IdcContext.LoginForm loginForm, Credentials.BasicCredentials credentials) {
    // The user name field goes first and the password second, both after any fields added before.
    addParameter(loginForm.getUsernameField(), credentials.getUserName());
    addParameter(loginForm.getPasswordField(), credentials.getPassword());
  }
}
