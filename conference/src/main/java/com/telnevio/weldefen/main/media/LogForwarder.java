package com.telnevio.weldefen.main.media;

import org.zendanex.droid.Logger;

/**
 * Maps ZendaNex log levels onto the app's com.telnevio.core.utils.Logger; debug and trace both go to debug.
 */
final class LogForwarder implements Logger.LogHandlerInterface {

    @Override
    public void OnLog(Logger.LogLevel logLevel, String tag, String message) {
        if (Logger.LogLevel.LOG_ERROR == logLevel) {
            com.telnevio.core.utils.Logger.error(tag, message);
        } else if (Logger.LogLevel.LOG_WARN == logLevel) {
            com.telnevio.core.utils.Logger.warn(tag, message);
        } else if (Logger.LogLevel.LOG_DEBUG == logLevel || Logger.LogLevel.LOG_TRACE == logLevel) {
            com.telnevio.core.utils.Logger.debug(tag, message);
        }
    }
}
