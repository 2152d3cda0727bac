package com.telnevio.weldefen.main.media;

import com.telnevio.core.utils.Logger2;

import org.zendanex.droid.Logger;

/**
 * Maps ZendaNex log levels onto Logger2; debug and trace both go to debug.
 */
final class LogForwarder implements Logger.LogHandlerInterface {

    @Override
    public void OnLog(Logger.LogLevel logLevel, String tag, String message) {
        if (Logger.LogLevel.LOG_ERROR == logLevel) {
            Logger2.error(tag, message);
        } else if (Logger.LogLevel.LOG_WARN == logLevel) {
            Logger2.warn(tag, message);
        } else if (Logger.LogLevel.LOG_DEBUG == logLevel || Logger.LogLevel.LOG_TRACE == logLevel) {
            Logger2.debug(tag, message);
        }
    }
}
