/*
 * Stand-in for the platform's log factory: logs go to java.util.logging.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            public void info(String message) { logger.info(message); }
            public void info(String message, Object... args) { logger.log(Level.INFO, message, args); }
            public void warn(String message) { logger.warning(message); }
            public void warn(String message, Object... args) { logger.log(Level.WARNING, message, args); }
            public void error(String message) { logger.severe(message); }
            public void error(String message, Throwable e) { logger.log(Level.SEVERE, message, e); }
            public void error(Throwable e) { logger.log(Level.SEVERE, String.valueOf(e), e); }
            public void debug(String message) { logger.fine(message); }
            public boolean isInfoEnabled() { return logger.isLoggable(Level.INFO); }
            public boolean isDebugEnabled() { return logger.isLoggable(Level.FINE); }
        };
    }
}
