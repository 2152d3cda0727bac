package com.telnevio.core.utils;

/**
 * Short name some callers use for {@link ExceptionUtils#getStackTraceString(Throwable)}.
 */
public class D {

    public static String a(Throwable t) {
        return ExceptionUtils.getStackTraceString(t);
    }
}
