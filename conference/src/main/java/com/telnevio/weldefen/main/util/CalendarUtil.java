/*
 * Converts second-based timestamps to Calendar objects and finds the midnight that starts their
 * day in the default time zone.
 */
package com.telnevio.weldefen.main.util;

import com.telnevio.core.utils.Logger;

import java.util.Calendar;

public class CalendarUtil {

    /**
     * Zero or negative seconds give null, which the other two methods pass through, so
     * getStartOfDaySeconds(toCalendar(0)) returns 0.
     */
    public static Calendar toCalendar(long seconds) {
        if (seconds <= 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000);
        return calendar;
    }

    public static Calendar getStartOfDay(Calendar srcCalendar) {
        if (srcCalendar == null) {
            Logger.info("CalendarTools", "getStartTimeOfDayCalendar calendar is null>error!");
            return null;
        }
        // Works on a copy so the caller's calendar is left unchanged; for example, 15:30:20.500
        // becomes 00:00:00.000 on the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(srcCalendar.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static long getStartOfDaySeconds(Calendar srcCalendar) {
        Calendar calendar = getStartOfDay(srcCalendar);
        return (calendar == null) ? 0 : (calendar.getTimeInMillis() / 1000);
    }

}
