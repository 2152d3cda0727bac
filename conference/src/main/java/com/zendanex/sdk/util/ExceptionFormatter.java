package com.zendanex.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Turns a throwable into loggable text: its class, message and stack trace. */
public class ExceptionFormatter {

    public static String format(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
