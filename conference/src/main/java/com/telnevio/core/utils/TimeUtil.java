/*
 * Turns a duration in milliseconds into HH:MM:SS, dropping leftover milliseconds; hours do not
 * wrap at 24. Example: 3,723,000 ms is 3723 s, giving 01:02:03.
 */
package com.telnevio.core.utils;

import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

public class TimeUtil {
    private static Map<String, SimpleDateFormat> formatters = new HashMap<>(4);

    public static String formatDuration(long duration) {
        long d = 0, h = 0, m = 0, s = 0;
        d = duration / 1000;
        s = d % 60;
        m = d / 60 % 60;
        h = d / 60 / 60;
        Formatter logFormatter = new Formatter();
        return logFormatter.format("%02d:%02d:%02d", h, m, s).toString();

    }

}
