package com.nordevan.pellaro.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.nordevan.pellaro.VanishApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting in the user's 12/24-hour setting.
 */
public class DateUtils {

    public static boolean is24HourMode() {
        Context c = VanishApplication.getAppContext();
        return c == null || DateFormat.is24HourFormat(c);
    }

    /** The time pickers show an am/pm column only in 12-hour mode. */
    public static boolean showSecondPickerColumn() {
        return !is24HourMode();
    }

    private static String timePattern() {
        return is24HourMode() ? "HH:mm" : "hh:mm a";
    }

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    public static SimpleDateFormat getDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd " + timePattern(), Locale.getDefault());
    }

    public static String formatTimestamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatTime(long millis) {
        return getDateTimeFormat().format(new Date(millis));
    }

    /**
     * style 1: time only, 2: time today / date and time otherwise, else date and time.
     */
    public static String formatTime(Context context, long millis, int style) {
        Date date = new Date(millis);
        if (style == 1) {
            return new SimpleDateFormat(timePattern(), Locale.getDefault()).format(date);
        }
        if (style == 2 && isToday(millis)) {
            return new SimpleDateFormat(timePattern(), Locale.getDefault()).format(date);
        }
        return getDateTimeFormat().format(date);
    }

    public static String formatDate(long millis) {
        return getDateFormat().format(new Date(millis));
    }

    /** Formats a server date text ("yyyy-MM-dd HH:mm:ss" or seconds) as a date. */
    public static String formatDate(String value) {
        if (value == null) {
            return "";
        }
        try {
            long seconds = Long.parseLong(value.trim());
            return formatDate(seconds * 1000L);
        } catch (NumberFormatException ignored) {
            // not a number
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value);
            return getDateFormat().format(d);
        } catch (ParseException e) {
            return value;
        }
    }

    /** Today: time; this year: month and day; else the full date. */
    public static String formatShowTime(long millis) {
        if (millis < 100000000000L) {
            millis *= 1000L;
        }
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        if (isToday(millis)) {
            return new SimpleDateFormat(timePattern(), Locale.getDefault()).format(c.getTime());
        }
        if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(c.getTime());
        }
        return getDateFormat().format(c.getTime());
    }

    /** h:mm:ss or mm:ss. */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
    }

    /** True when more than period ms have passed since time. */
    public static boolean isExpired(long time, long period) {
        return System.currentTimeMillis() - time > period;
    }

    /** True when time lies within the last period ms. */
    public static boolean isWithin(long time, long period) {
        return !isExpired(time, period);
    }
}
