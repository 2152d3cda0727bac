/*
 * Sends the user's calendar events to the server and reads them back: each method builds one call
 * on ApiSupport.main() and hands it with the caller's callback to ApiSupport.send.
 */
package com.nordevan.pellaro.retorfit.api;

import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.List;
import java.util.Map;

/**
 * The user's calendar events on the server (so another device sees them).
 */
public class CalendarApi {

    /** Creates (event id 0) or updates an event; the payload names its id. */
    public static void saveEvent(CalendarEventPojo event, ApiCallback<BaseEntity<Map<String, String>>> callback) {
        // The event must not be null, since its getters run before any request is built; only the
        // string fields go through nz, while times, all-day, repeats and deadline pass unchanged.
        ApiSupport.send(ApiSupport.main().saveEvent(event.getEventId(), ApiSupport.nz(event.getTitle()),
                ApiSupport.nz(event.getLocation()), event.getStartTimeSecond(), event.getEndTimeSecond(), event.getAllDay(),
                event.getRepeats(), ApiSupport.nz(event.getNotes()), ApiSupport.nz(event.getAlarmStr()),
                ApiSupport.nz(event.getInvalidDays()), event.getDeadline()), callback);
    }

    public static void deleteEvent(long eventId, ApiCallback<BaseEntity<Object>> callback) {
        ApiSupport.send(ApiSupport.main().deleteEvent(eventId), callback);
    }

    public static void getEvents(ApiCallback<BaseEntity<List<CalendarEventPojo>>> callback) {
        ApiSupport.send(ApiSupport.main().getEvents(), callback);
    }
}
