package com.telnevio.core.utils;

public class D {

    public static String a(Throwable t) {
        return ExceptionUtils.getStackTraceString(t);
    }
}
