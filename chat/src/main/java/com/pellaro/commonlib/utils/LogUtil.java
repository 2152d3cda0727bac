/*
 * Thin wrappers over android.util.Log: log and info write at info level, debug and d at debug
 * level, and error and e at error level. String.valueOf turns a null message into the text "null"
 * before it is logged.
 */
package com.pellaro.commonlib.utils;

import android.util.Log;

/**
 * Log helper of the common library.
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
