package com.telnevio.core.utils;

/**
 * Every call goes to {@link Logger2}.
 */
public class Logger {

    public static void info(String tag, String message) {
        Logger2.info(tag, message);
    }

    public static void warn(String tag, String message) {
        Logger2.warn(tag, message);
    }

    public static void error(String tag, String message) {
        Logger2.error(tag, message);
    }
}
