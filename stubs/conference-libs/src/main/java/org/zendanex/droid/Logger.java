// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: its log switch.
package org.zendanex.droid;

import android.util.Log;

/** The SDK's logger: a level filter in front of a handler (android.util.Log by default). */
public class Logger {

    public enum LogLevel { LOG_TRACE, LOG_DEBUG, LOG_WARN, LOG_ERROR, LOG_NONE }

    /** Receives every log line that passes the level. */
    public interface LogHandlerInterface {
        void OnLog(LogLevel logLevel, String tag, String message);
    }

    private static final LogHandlerInterface DEFAULT_HANDLER = new LogHandlerInterface() {
        @Override
        public void OnLog(LogLevel logLevel, String tag, String message) {
            if (logLevel == LogLevel.LOG_ERROR) {
                Log.e(tag, message);
            } else if (logLevel == LogLevel.LOG_WARN) {
                Log.w(tag, message);
            } else {
                Log.d(tag, message);
            }
        }
    };

    private static volatile LogLevel logLevel = LogLevel.LOG_DEBUG;
    private static volatile LogHandlerInterface handler = DEFAULT_HANDLER;

    public static void setLogLevel(LogLevel level) {
        logLevel = level == null ? LogLevel.LOG_NONE : level;
    }

    public static void setHandler(LogHandlerInterface logHandler) {
        handler = logHandler == null ? DEFAULT_HANDLER : logHandler;
    }

    public static void setDefaultHandler() {
        handler = DEFAULT_HANDLER;
    }

    public static void d(String tag, String message) {
        log(LogLevel.LOG_DEBUG, tag, message);
    }

    public static void w(String tag, String message) {
        log(LogLevel.LOG_WARN, tag, message);
    }

    public static void e(String tag, String message) {
        log(LogLevel.LOG_ERROR, tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        log(LogLevel.LOG_ERROR, tag, throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
    }

    private static void log(LogLevel level, String tag, String message) {
        if (level.ordinal() < logLevel.ordinal()) {
            return;
        }
        handler.OnLog(level, tag, message);
    }
}
