package com.nordevan.pellaro.utils;

import java.text.SimpleDateFormat;

/**
 * Date format of lists (date and time in the user's 12/24-hour setting).
 */
public class TimeFormatUtils {

    public static SimpleDateFormat getDateFormat() {
        return DateUtils.getDateTimeFormat();
    }
}
