/*
 * Keeps a day range (rangeStart, rangeEnd) that the load methods set or widen. For that whole
 * range, it rebuilds the day-grouped event map on a worker thread and posts it to the callback on
 * the main thread. Until a server list has been accepted, loadCalendarEvents goes through
 * syncFromServer, which replaces the stored table before querying; later loads read the database
 * directly. destroy clears the callback, so a result arriving afterwards is dropped. ensureRange
 * lets the widen and reload methods run before any first load.
 */
package com.nordevan.pellaro.presenter.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.calendar.CalendarHelper;
import com.nordevan.pellaro.calendar.entity.EventGroup;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.database.dao.domain.CalendarEvent;
import com.nordevan.pellaro.manager.CalendarEventCache;
import com.nordevan.pellaro.retorfit.api.CalendarApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The calendar's event list: the events of tb_cale_event (their repeats unfolded) grouped by day
 * over a range of days that grows backwards and forwards as the user scrolls. The first load also
 * takes the user's events from the server (api/calendar/event/list) into tb_cale_event.
 */
public class CalendarEventPresenter {

    /**
     * Half-width in days of the default range: 32 on each side of a day gives 65 days, both ends
     * included.
     */
    private static final int DEFAULT_HALF_RANGE_DAYS = 32;

    public interface Callback {
        void onGetGroupCalendarEventListSuccess(LinkedHashMap<EventGroup, List<CalendarEventPojo>> eventMap, Bundle extra);

        void onGetGroupCalendarEventListFailed();
    }

    private Callback callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Midnight-aligned bounds, both included. The widening methods move them in place, which is
     * why query copies them before its thread reads them.
     */
    private Calendar rangeStart;
    private Calendar rangeEnd;
    /**
     * Set only when a server list is accepted, so after a failed or discarded fetch the next
     * loadCalendarEvents asks the server again.
     */
    private boolean synced;

    public CalendarEventPresenter(Callback callback) {
        this.callback = callback;
    }

    public void destroy() {
        callback = null;
    }

    /**
     * Returns a new Calendar at midnight of c's day in the default time zone and leaves c
     * untouched, so day arithmetic and comparisons ignore the time of day.
     */
    private static Calendar dayOf(Calendar c) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(c.getTimeInMillis());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** Loads the days from first to end (both included); without them, two months around center. */
    public void loadCalendarEvents(Calendar first, Calendar center, Calendar end, Bundle extra) {
        // A missing bound falls back to center, and a missing center to now. For example, only
        // center given at noon on the 10th yields midnight of the 10th minus 32 days through
        // midnight of the 10th plus 32 days.
        Calendar middle = center != null ? center : Calendar.getInstance();
        rangeStart = dayOf(first != null ? first : middle);
        rangeEnd = dayOf(end != null ? end : middle);
        if (first == null) {
            rangeStart.add(Calendar.DAY_OF_YEAR, -DEFAULT_HALF_RANGE_DAYS);
        }
        if (end == null) {
            rangeEnd.add(Calendar.DAY_OF_YEAR, DEFAULT_HALF_RANGE_DAYS);
        }
        // Both outcomes of the fetch end in query, so the caller gets a list even when the server
        // cannot be reached.
        if (!synced) {
            syncFromServer(extra);
        } else {
            query(extra);
        }
    }

    /**
     * Widens the range backwards and reloads the whole range, not just the new days; a negative
     * days moves the start forwards instead.
     */
    public void loadBeforeEvents(int days, Bundle extra) {
        ensureRange();
        rangeStart.add(Calendar.DAY_OF_YEAR, -days);
        query(extra);
    }

    public void loadAfterEvents(int days, Bundle extra) {
        ensureRange();
        rangeEnd.add(Calendar.DAY_OF_YEAR, days);
        query(extra);
    }

    /** An event was created, changed or deleted elsewhere: the shown range is loaded again. */
    public void handleCalendarEvent(int eventType, Object eventData) {
        // eventType and eventData are not read: any change reloads the full range from the
        // database and passes no extra bundle to the callback.
        ensureRange();
        query(null);
    }

    /** The settings changed: the events are taken from the server again. */
    public void reQueryGroupCalendarEventList(int queryParam) {
        // queryParam is not read. The fetch runs even when synced is already true, and its list
        // replaces the table only if it is accepted.
        ensureRange();
        syncFromServer(null);
    }

    /**
     * Gives a 65-day range around today when no load has set one yet, so widening or reloading
     * first does not meet a null range.
     */
    private void ensureRange() {
        if (rangeStart == null || rangeEnd == null) {
            Calendar today = dayOf(Calendar.getInstance());
            rangeStart = (Calendar) today.clone();
            rangeStart.add(Calendar.DAY_OF_YEAR, -DEFAULT_HALF_RANGE_DAYS);
            rangeEnd = (Calendar) today.clone();
            rangeEnd.add(Calendar.DAY_OF_YEAR, DEFAULT_HALF_RANGE_DAYS);
        }
    }

    private void syncFromServer(final Bundle extra) {
        // Snapshot of the edit presenter's save counter, compared again when the answer arrives.
        final int savedBefore = CalendarEventEditPresenter.saveCount;
        CalendarApi.getEvents(new ApiCallback<BaseEntity<List<CalendarEventPojo>>>(VanishApplication.getAppContext(), false, true) {
            @Override
            public void onSuccess(BaseEntity<List<CalendarEventPojo>> entity) {
                // a list asked for before an event was saved lacks it: the stored events stay
                if (entity.getStatus() == STATUS_SUCCESS && entity.getPayload() != null
                        && savedBefore == CalendarEventEditPresenter.saveCount) {
                    synced = true;
                    store(entity.getPayload());
                }
                // Runs whether or not the answer was accepted, so every fetch ends in a result for
                // this load.
                query(extra);
            }

            @Override
            public void onFail() {
                // Offline: the events stored before are shown.
                query(extra);
            }
        });
    }

    /** The server's list replaces the stored events; reminders are planned again. */
    private void store(List<CalendarEventPojo> events) {
        // Seconds since the epoch, the unit of the stored start, end and deadline fields
        // (occurrenceOn multiplies them by 1000).
        long now = System.currentTimeMillis() / 1000L;
        List<CalendarEvent> entities = new ArrayList<>();
        for (CalendarEventPojo pojo : events) {
            // Entries that are null or lack a positive event id are skipped and never reach the
            // table.
            if (pojo == null || pojo.getEventId() <= 0) {
                continue;
            }
            pojo.setSyncService(1);
            pojo.setStartTimeNext(CalendarEventCache.nextStart(pojo.getRepeats(), pojo.getStartTimeSecond(),
                    pojo.getDeadline(), now));
            entities.add(CalendarEventEditPresenter.toEntity(pojo));
        }
        // The table is cleared before inserting, so events absent from the server's list are
        // dropped; an empty list leaves the table empty.
        DatabaseManager.deleteAll(CalendarEvent.class);
        DatabaseManager.insertOrReplaceAll(entities);
        CalendarHelper.refresh(0, 32);
    }

    private void query(final Bundle extra) {
        // Copies, so a widening call made while the thread runs cannot change the range being
        // grouped.
        final Calendar from = (Calendar) rangeStart.clone();
        final Calendar to = (Calendar) rangeEnd.clone();
        // Each call starts its own thread and results are posted as threads finish, so two quick
        // calls may be delivered in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<EventGroup, List<CalendarEventPojo>> map = null;
                map = group(from, to);
                final LinkedHashMap<EventGroup, List<CalendarEventPojo>> result = map;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped after destroy, so a finished query does not reach a released
                        // screen.
                        if (callback == null) {
                            return;
                        }
                        // group as shown always returns a map, possibly empty, so the failure
                        // callback is reached only on a null result.
                        if (result == null) {
                            callback.onGetGroupCalendarEventListFailed();
                        } else {
                            callback.onGetGroupCalendarEventListSuccess(result, extra);
                        }
                    }
                });
            }
        }, "calendar-query").start();
    }

    /**
     * Reads every non-deleted event once, then walks the range a day at a time and asks
     * occurrenceOn about each event. Days without occurrences get no key, so the map's order is
     * ascending day order. For example, three days with events only on the middle one give one
     * entry.
     */
    private static LinkedHashMap<EventGroup, List<CalendarEventPojo>> group(Calendar from, Calendar to) {
        List<CalendarEvent> events = DatabaseManager.query(CalendarEvent.class, "is_deleted = ?", new String[]{"0"}, null, null);
        String owner = SessionConfig.getUserCode(VanishApplication.getAppContext());
        LinkedHashMap<EventGroup, List<CalendarEventPojo>> map = new LinkedHashMap<>();
        Calendar day = (Calendar) from.clone();
        // !after(to) makes the last day of the range included.
        while (!day.after(to)) {
            List<CalendarEventPojo> dayEvents = new ArrayList<>();
            for (CalendarEvent ev : events) {
                CalendarEventPojo occurrence = occurrenceOn(ev, day, owner);
                if (occurrence != null) {
                    dayEvents.add(occurrence);
                }
            }
            if (!dayEvents.isEmpty()) {
                Collections.sort(dayEvents, new CalendarEventPojo.CalendarEventPojoComparator());
                map.put(new EventGroup(day), dayEvents);
            }
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return map;
    }

    /** The event's occurrence on this day (its shown times set), or null when it has none. */
    private static CalendarEventPojo occurrenceOn(CalendarEvent ev, Calendar day, String owner) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(ev.getStartTimeSecond() * 1000L);
        Calendar firstDay = dayOf(first);
        long dayStart = day.getTimeInMillis() / 1000L;
        long showStart;
        // A repeating event shows on each day its rule selects counting from its first day, and
        // keeps that first start's time of day. For example, a first start at 09:30 gives
        // showStart = the day's midnight + 34200 s.
        if (CalendarEventCache.isRepeat(ev.getRepeats())) {
            if (!CalendarEventCache.occursOn(ev.getRepeats(), firstDay, day)) {
                return null;
            }
            // A deadline of 0 or less means no end. Otherwise, days whose midnight is later than
            // the deadline are left out, so the deadline's own day still shows.
            if (ev.getDeadline() > 0 && dayStart > ev.getDeadline()) {
                return null;
            }
            showStart = dayStart + (ev.getStartTimeSecond() - firstDay.getTimeInMillis() / 1000L);
        } else {
            // A one-off event shows on each day from its start day through its end day. An end
            // before the start counts as the start.
            long end = Math.max(ev.getEndTimeSecond(), ev.getStartTimeSecond());
            long dayEnd = dayStart + 24 * 3600L;
            // An event ending exactly at this midnight after a real duration belongs to the
            // previous day only, so 22:00–00:00 is not shown twice. A zero-length event at
            // midnight still shows.
            if (ev.getStartTimeSecond() >= dayEnd || end < dayStart
                    || (end == dayStart && end != ev.getStartTimeSecond())) {
                return null;
            }
            showStart = ev.getStartTimeSecond();
        }
        // Length clamped at 0, so an end before the start gives a shown end equal to the shown
        // start.
        long length = Math.max(0L, ev.getEndTimeSecond() - ev.getStartTimeSecond());
        CalendarEventPojo pojo = new CalendarEventPojo(ev.getEventId(), ev.getSystemId(), ev.getTitle(), ev.getLocation(),
                ev.getStartTimeSecond(), ev.getEndTimeSecond(), ev.getAllDay(), ev.getSyncPhone(), ev.getRepeats(),
                ev.getNotes(), ev.getAlarmStr(), ev.getSyncService(), ev.getIsDeleted(), ev.getInvalidDays(),
                ev.getDeadline(), owner, null, null);
        pojo.setStartTimeNext(ev.getStartTimeNext());
        pojo.setShowStartTime(showStart);
        // An end of 0 or less leaves the shown end at 0. Otherwise the length is kept: a 90-minute
        // repeat shown on a later day ends 5400 s after its shown start.
        pojo.setShowEndTime(ev.getEndTimeSecond() > 0 ? showStart + length : 0);
        pojo.reBuildExtraParams();
        return pojo;
    }
}
