package oracle.stellent.ridc.protocol.http.apache3.obj;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import oracle.stellent.ridc.common.util.StringTools;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.model.TransferFile;

import org.apache.commons.httpclient.HttpClientError;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.PartSource;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * Overrides the FilePart constructor so we can specifically 
 * deliver ridc specific filenames
 */
public class HdaFilePart extends FilePart {

  /**
     * Bytes of the filename attribute prefix in the disposition header.
     */
  private static final byte[] FILE_NAME_BYTES = EncodingUtil.getAsciiBytes("; filename=");
  private TransferFile m_fileInfo = null;

  /**
   * Instantiates a new file part.
   * 
   * @param name
   *          the name for this part
   * @param fileInfo
   *          the TransferFile providing the file name and content
   * @param charset
   *          the charset encoding of the content type header and file name (or null for UTF-8)
   */
  public HdaFilePart(String name, TransferFile fileInfo, String charset) {

    super(name, new TransferFilePartSource(fileInfo), null, charset == null ? "UTF-8" : charset);
    m_fileInfo = fileInfo;

  }

  public HdaFilePart(String name, TransferFile fileInfo) {
    super(name, new TransferFilePartSource(fileInfo));
  }

  @Override
  public String getTransferEncoding() {
    return null;
  }

  protected static class TransferFilePartSource implements PartSource {

    protected TransferFile m_transferFile = null;

    public TransferFilePartSource(TransferFile transferFile) {
      m_transferFile = transferFile;
    }

    /**
     * Return the content length of the file.
     */
    @Override
    public long getLength() {
      return m_transferFile.getContentLength();
    }

    /** Return the filename. */
    @Override
    public String getFileName() {
      return m_transferFile.getFileName();
    }

    /**
     * Return the <code>InputStream</code> of the file.
     */
    @Override
    public InputStream createInputStream() throws IOException {
      return m_transferFile.getInputStream();
    }

  }

  /**
   * Write the disposition header to the output stream
   * 
   * @param out
   *          The output stream
   * @throws IOException
   *           If an IO problem occurs
   * @see Part#sendDispositionHeader(OutputStream)
   */
  @Override
  protected void sendDispositionHeader(OutputStream out) throws IOException {
    // The file name is written in the part's charset instead of ASCII.
    if( m_fileInfo != null  && m_fileInfo.getFileName()!= null ) {
      out.write(CONTENT_DISPOSITION_BYTES);
      out.write(QUOTE_BYTES);
      out.write(EncodingUtil.getAsciiBytes(getName()));
      out.write(QUOTE_BYTES);
      
      String filename = m_fileInfo.getFileName();
      if (filename != null) {
          out.write(FILE_NAME_BYTES);
          out.write(QUOTE_BYTES);
          out.write(getCharsetBytes(filename, getCharSet()));
          out.write(QUOTE_BYTES);
      }
 
    }else {
      super.sendDispositionHeader(out);
    }
  }
  
  
  /**
   * Converts the specified string to bytes, using the given charset,
   * or UTF-8 if none is given.
   * </p>
   * Any {@link UnsupportedEncodingException}s will be caught and
   * an {@link HttpClientError} thrown in their place.
   * </p>
   * 
   * @param data the string to convert.
   * @param charset the charset to use.
   * 
   * @return the resulting byte array.
   */
  public static byte[] getCharsetBytes(final String data, String charset) {
      if (data == null) {
          
          throw new IllegalArgumentException(RIDCMessages.protocol_null_parameter().toString());
      }
      
      if(charset == null || StringTools.isEmpty(charset.trim())) {
        charset = "UTF-8";    
      }
 
      try {  
          return data.getBytes(charset);
      } catch (UnsupportedEncodingException ex) {
          
          throw new HttpClientError(RIDCMessages.protocol_requires_support(charset).toString());
      }
  }
 }
