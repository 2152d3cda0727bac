package com.nordevan.pellaro.event.calendar;

import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;

/**
 * A calendar reminder is due; the visible screen shows a dialog.
 */
public class CalendarTipEvent {

    public CalendarEventPojo event;

    public CalendarTipEvent(CalendarEventPojo event) {
        this.event = event;
    }

    public CalendarEventPojo getEvent() {
        return event;
    }

}
