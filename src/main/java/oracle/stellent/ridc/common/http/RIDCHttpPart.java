package oracle.stellent.ridc.common.http;

/**
 * A part of a multipart body: a string or a file to upload.
 *
 * @param <T> String for a string part, TransferFile for a file part
 */
public class RIDCHttpPart<T> {

  public enum PartType {
    STRING, TRANSFERFILE
  }

  private String m_name;
  private T m_content;
  private String m_encoding;
  private PartType m_type;

  public RIDCHttpPart(String name, T content, String encoding, PartType type) {
    m_name = name;
    m_content = content;
    m_encoding = encoding;
    m_type = type;
  }

  public PartType getType() {
    return m_type;
  }

  public String getName() {
    return m_name;
  }

  public T getContent() {
    return m_content;
  }

  public String getEncoding() {
    return m_encoding;
  }
}
