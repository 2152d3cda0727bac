/*
 * Turns throwables into stack trace text and writes them to the error log through LogUtils. A null
 * throwable gives an empty string, or nothing is logged.
 */
package com.nordevan.pellaro.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns exceptions into text and logs the ones the code catches and goes on after.
 */
public class ExceptionUtils {

    private static final String TAG = "ExceptionUtils";

    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        // printStackTrace writes the "Caused by" chain as well, so the text holds every nested
        // cause.
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String getStackTraceString(Throwable t) {
        return getStackTrace(t);
    }

    public static String getStackTraceText(Throwable t) {
        return getStackTrace(t);
    }

    public static String format(Throwable t) {
        return getStackTrace(t);
    }

    /** Logs a caught exception with its stack trace. */
    public static void handle(Throwable t) {
        if (t == null) {
            return;
        }
        LogUtils.e(TAG, getStackTrace(t));
    }

    public static void handleException(Throwable t) {
        handle(t);
    }

    public static void handle(String tag, Throwable t) {
        if (t == null) {
            return;
        }
        LogUtils.e(tag, getStackTrace(t));
    }

    public static void printStackTrace(Throwable t) {
        // The throwable is logged twice: once through Android's Log with this class's tag, and
        // once as text through handle().
        Log.e(TAG, "", t);
        handle(t);
    }
}
