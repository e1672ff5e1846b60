package oracle.stellent.ridc.common.log;

import java.util.logging.Logger;

/**
 * Makes logs backed by java.util.logging, so the JDK's logging settings turn them on.
 */
public class LogFactory {

  /**
   * @return a log that writes to the java.util.logging logger named after the class
   */
  public static ILog getLog(Class<?> cls) {
    final Logger logger = Logger.getLogger(cls.getName());
    return new ILog() {
      @Override
      public boolean isLogEnabled(Level level) {
        return logger.isLoggable(level.m_julLevel);
      }

      @Override
      public void log(String message, Level level) {
        logger.log(level.m_julLevel, message);
      }
    };
  }
}
