/*
 * Holds string content in a given charset as a multipart body part for the Apache HttpClient 4
 * MIME library, reporting a null transfer encoding.
 */
package oracle.stellent.ridc.protocol.http.apache4.obj;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.StringBody;

public class Apache4StringBody extends StringBody {
  public Apache4StringBody(String content, Charset charset) throws UnsupportedEncodingException {
    super(content, charset);
  }

  @Override
  public String getTransferEncoding() {
    return null;
  }
}
