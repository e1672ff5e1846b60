package oracle.stellent.ridc.common.log;

/**
 * A log of the client library.
 */
public interface ILog {

  /**
   * The levels, each with the java.util.logging level that it writes at.
   */
  enum Level {
    TRACE(java.util.logging.Level.FINEST);

    final java.util.logging.Level m_julLevel;

    Level(java.util.logging.Level julLevel) {
      m_julLevel = julLevel;
    }
  }

  boolean isLogEnabled(Level level);

  void log(String message, Level level);
}
