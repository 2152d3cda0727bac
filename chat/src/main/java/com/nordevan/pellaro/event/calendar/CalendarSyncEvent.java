package com.nordevan.pellaro.event.calendar;

/**
 * Query the calendar events again (e.g. after the calendar settings changed).
 */
public class CalendarSyncEvent {
    private final int queryParam;

    public CalendarSyncEvent(int queryParam) {
        this.queryParam = queryParam;
    }

    public int getQueryParam() {
        return queryParam;
    }
}
