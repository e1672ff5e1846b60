package oracle.stellent.ridc.common.util;

/**
 * Holds the id under which the requests of a service call are logged.
 */
public class ServiceLog {
  private String m_logId;

  public ServiceLog(String logId) {
    m_logId = logId;
  }

  public String getLogId() {
    return m_logId;
  }

  /**
   * @return the number as a log id, in hexadecimal
   */
  public static String toId(long number) {
    return Long.toHexString(number);
  }
}
