package oracle.stellent.ridc.protocol.http.apache3.obj;

import org.apache.commons.httpclient.methods.multipart.StringPart;

/**
 * String part that sends no transfer encoding header.
 */
public class HdaStringPart extends StringPart {

  /**
   * Instantiates a new string part.
   *
   * @param name the name for this part
   * @param value the string to use as the value for this part
   * @param charset the charset to be used to encode the value
   *
   */
  public HdaStringPart(String name, String value, String charset) {
      super(name, value, charset);
  }
  
  public HdaStringPart(String name, String value) {
    super(name, value);
  }
  @Override 
  public String getTransferEncoding() {
   return null;
  }
}
