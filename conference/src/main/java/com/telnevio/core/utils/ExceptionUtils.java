package com.telnevio.core.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns throwables into loggable or displayable text.
 */
public class ExceptionUtils {

    /** The full stack trace, or "" for null. */
    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static String getStackTraceString(Throwable t) {
        return getStackTrace(t);
    }

    /** The message to show a user: the throwable's message, else its class name; "" for null. */
    public static String getErrorMessage(Throwable t) {
        if (t == null) {
            return "";
        }
        String message = t.getMessage();
        return message != null ? message : t.getClass().getSimpleName();
    }

    public static String getMessage(Throwable t) {
        return getErrorMessage(t);
    }

    /** Class, message and stack trace in one text, for logs. */
    public static String getErrorInfo(Throwable t) {
        if (t == null) {
            return "";
        }
        return t.getClass().getName() + ": " + t.getMessage() + "\n" + getStackTrace(t);
    }

    public static void log(Throwable t) {
        Logger.error("ExceptionUtils", getStackTrace(t));
    }
}
