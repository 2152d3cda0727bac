/*
 * Formats conference timestamps, given in seconds, relative to the current date in the default
 * time zone. formatConferenceDate picks one of three shared formatters using isSameYear and
 * isSameDay. Today's dates get the month-day pattern plus the localised "today" word, other dates
 * this year add the weekday, and other years use the full-year pattern. The formatters are built
 * once, when the class loads, from string resources and the locale current at that moment, so
 * BaseApplication must already have an instance.
 */
package com.telnevio.weldefen.main.util;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.ExceptionUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ConferenceDateUtil {
    private static SimpleDateFormat dateFormatMmdd = new SimpleDateFormat(BaseApplication.getInstance().getString(R.string.conference_date_format_mmdd), Locale.getDefault());
    private static SimpleDateFormat dateFormatMmddEeee = new SimpleDateFormat(BaseApplication.getInstance().getString(R.string.conference_date_format_mmddeeee), Locale.getDefault());
    private static SimpleDateFormat dateFormatYyyymmddEeee = new SimpleDateFormat(BaseApplication.getInstance().getString(R.string.conference_date_format_yyyymmddeeee), Locale.getDefault());

    /**
     * Compares only the calendar year of now and of the timestamp; an exception is logged and
     * treated as a different year.
     */
    public static boolean isSameYear(long timestamp) {
        try {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp * 1000);
            int target = calendar.get(Calendar.YEAR);
            return (year == target);
        } catch (Exception e) {
            Logger.info("ConferenceDateUtil", ExceptionUtils.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Matches year, month and day of month separately against the current date; for example, the
     * same date one year earlier fails on the year.
     */
    public static boolean isSameDay(long timestamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp * 1000);
            int yearTarget = calendar.get(Calendar.YEAR);
            int monthTarget = calendar.get(Calendar.MONTH);
            int dayTarget = calendar.get(Calendar.DAY_OF_MONTH);

            return (year == yearTarget) && (month == monthTarget) && (day == dayTarget);
        } catch (Exception e) {
            Logger.info("ConferenceDateUtil", ExceptionUtils.getStackTraceString(e));
        }
        return false;
    }

    /**
     * A timestamp from this morning formats with the month-day pattern, then a space and the
     * "today" string. A date from last year uses the year pattern, as does any case where
     * isSameYear returns false after an exception.
     */
    public static String formatConferenceDate(long timestamp) {
        SimpleDateFormat simpleDateFormat = null;
        boolean today = false;
        boolean sameYear = isSameYear(timestamp);
        if (sameYear) {
            boolean sameDay = isSameDay(timestamp);
            if (sameDay) {
                today = true;
                simpleDateFormat = dateFormatMmdd;
            } else {
                simpleDateFormat = dateFormatMmddEeee;
            }
        } else {
            simpleDateFormat = dateFormatYyyymmddEeee;
        }

        // Seconds become milliseconds here, matching the conversion done in both checks above.
        String result = simpleDateFormat.format(new Date(timestamp * 1000));
        if (today) {
            result = result + " " + BaseApplication.getInstance().getString(R.string.today);
        }

        return result;
    }
}
