/*
 * Wraps an input stream, content type and file name as a multipart body part for the Apache
 * HttpClient 4 MIME library, reporting a null transfer encoding.
 */
package oracle.stellent.ridc.protocol.http.apache4.obj;

import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

public class Apache4InputStreamBody extends InputStreamBody {

  private String encoding = "UTF-8";

  public Apache4InputStreamBody(InputStream inputStream, String contentType,  String fileName, String encoding) {
    super(inputStream, contentType,  fileName);
    this.encoding = encoding;
  }

  @Override
  public String getTransferEncoding() {
    return null;
  }
}
