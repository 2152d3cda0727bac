package com.nordevan.pellaro.calendar.util;

import java.util.Calendar;

/**
 * Date arithmetic of the do-not-disturb period picker.
 */
public class CalendarUtils {

    /** The picked start time without seconds. */
    public static long normalizeStartTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The picked end time without seconds. */
    public static long normalizeEndTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** {year, month (0-based), day of month} of the time. */
    public static int[] getYearMonthDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
    }

    /** The time of day of time on the given date (month 0-based). */
    public static long applyYearMonthDay(long time, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTimeInMillis();
    }
}
