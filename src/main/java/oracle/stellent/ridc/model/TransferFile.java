/*
 * Carries an upload as an open stream with its file name, declared length and content type. The
 * class only holds the stream and never opens or closes it, so the caller owns it and, as Example
 * does, closes it once the request has been executed.
 */
package oracle.stellent.ridc.model;

import java.io.InputStream;

/**
 * A file to upload: its content, name, length and content type.
 */
public class TransferFile {
  private InputStream m_inputStream;
  private String m_fileName;
  /**
   * Declared by the caller, for example File.length() in Example; HttpApache4PostMethod does not
   * pass it to the multipart part it builds.
   */
  private long m_contentLength;
  private String m_contentType;

  public TransferFile(InputStream inputStream, String fileName, long contentLength, String contentType) {
    m_inputStream = inputStream;
    m_fileName = fileName;
    m_contentLength = contentLength;
    m_contentType = contentType;
  }

  public InputStream getInputStream() {
    return m_inputStream;
  }

  public String getFileName() {
    return m_fileName;
  }

  public long getContentLength() {
    return m_contentLength;
  }

  public String getContentType() {
    return m_contentType;
  }
}
