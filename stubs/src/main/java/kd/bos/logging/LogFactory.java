// Stand-in for the host platform.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Loggers that write through java.util.logging. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                logger.info(() -> format(message, args));
            }

            @Override
            public void warn(String message, Object... args) {
                logger.warning(() -> format(message, args));
            }

            @Override
            public void error(String message, Object... args) {
                logger.severe(() -> format(message, args));
            }

            @Override
            public void error(String message, Throwable e) {
                logger.log(Level.SEVERE, message, e);
            }

            @Override
            public void error(Throwable e) {
                logger.log(Level.SEVERE, String.valueOf(e), e);
            }
        };
    }

    private static String format(String message, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        int arg = 0;
        for (int at = message.indexOf("{}"); at >= 0 && arg < args.length; at = message.indexOf("{}", from)) {
            text.append(message, from, at).append(args[arg++]);
            from = at + 2;
        }
        return text.append(message.substring(from)).toString();
    }
}
