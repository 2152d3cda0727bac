package com.nordevan.pellaro.event.calendar;

/**
 * A calendar event changed elsewhere (created, updated, deleted); the type and the event's data.
 */
public class EBCalendarEvent {
    public static final int TYPE_CREATED = 1;
    public static final int TYPE_UPDATED = 2;
    public static final int TYPE_DELETED = 3;

    private final int eventType;
    private final Object eventData;

    public EBCalendarEvent(int eventType, Object eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public int getEventType() {
        return eventType;
    }

    public Object getEventData() {
        return eventData;
    }
}
