/*
 * Holds one day of an event list as a private Calendar, cut to local midnight, plus a settable
 * title. Two groups are equal when their midnights are the same instant. isSameDay matches any
 * Calendar that falls on the same year and day of year.
 */
package com.nordevan.pellaro.calendar.entity;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One day of the calendar's event list: its date (local midnight) and title.
 */
public class EventGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Calendar calendar;
    private String title;

    public EventGroup(Calendar day) {
        calendar = Calendar.getInstance();
        // The time is copied into a new Calendar, so later changes to the caller's day don't move
        // this group.
        calendar.setTimeInMillis(day.getTimeInMillis());
        // The time is cut to 00:00:00.000 in the default time zone, so equals and hashCode compare
        // whole days.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSameDay(Calendar other) {
        // Compares calendar fields, not instants, so any time of that day matches.
        return other != null && other.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && other.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventGroup && ((EventGroup) o).calendar.getTimeInMillis() == calendar.getTimeInMillis();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit millis into an int the same way Long.hashCode does, which keeps it
        // consistent with equals.
        return (int) (calendar.getTimeInMillis() ^ (calendar.getTimeInMillis() >>> 32));
    }
}
