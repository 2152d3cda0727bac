package com.nordevan.pellaro.manager;

import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The repeating calendar events whose reminders fired while the app ran, and the repeat rules
 * (repeat types as stored in tb_cale_event: 0 none, 1 weekly, 2 workdays, 3 monthly, 4 yearly).
 */
public class CalendarEventCache {

    private static final CalendarEventCache INSTANCE = new CalendarEventCache();

    private final List<CalendarEventPojo> events = new ArrayList<>();

    public static CalendarEventCache getInstance() {
        return INSTANCE;
    }

    public static boolean isRepeat(int repeats) {
        return repeats >= 1 && repeats <= 4;
    }

    /** Whether an event repeating by this rule from first has an occurrence on day (both local dates). */
    public static boolean occursOn(int repeats, Calendar first, Calendar day) {
        if (day.get(Calendar.YEAR) == first.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == first.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        if (day.before(first)) {
            return false;
        }
        switch (repeats) {
            case 1:
                return day.get(Calendar.DAY_OF_WEEK) == first.get(Calendar.DAY_OF_WEEK);
            case 2:
                int dow = day.get(Calendar.DAY_OF_WEEK);
                return dow != Calendar.SATURDAY && dow != Calendar.SUNDAY;
            case 3:
                return day.get(Calendar.DAY_OF_MONTH) == first.get(Calendar.DAY_OF_MONTH);
            case 4:
                return day.get(Calendar.MONTH) == first.get(Calendar.MONTH)
                        && day.get(Calendar.DAY_OF_MONTH) == first.get(Calendar.DAY_OF_MONTH);
            default:
                return false;
        }
    }

    /**
     * The start (seconds) of the first occurrence that starts at or after nowSecond, looking a
     * little over a year ahead; the event's own start when it does not repeat or has not begun.
     */
    public static long nextStart(int repeats, long startTimeSecond, long deadline, long nowSecond) {
        if (!isRepeat(repeats) || startTimeSecond >= nowSecond) {
            return startTimeSecond;
        }
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(startTimeSecond * 1000L);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(nowSecond * 1000L);
        day.set(Calendar.HOUR_OF_DAY, first.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, first.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, first.get(Calendar.SECOND));
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 400; i++) {
            long at = day.getTimeInMillis() / 1000L;
            if (deadline > 0 && at > deadline) {
                break;
            }
            if (at >= nowSecond && occursOn(repeats, first, day)) {
                return at;
            }
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return startTimeSecond;
    }

    public synchronized void add(CalendarEventPojo event) {
        if (event == null) {
            return;
        }
        removeByEventId((int) event.getEventId());
        events.add(event);
    }

    public synchronized void putEvent(CalendarEventPojo event) {
        if (event != null && isRepeat(event.getRepeats())) {
            add(event);
        } else if (event != null) {
            removeByEventId((int) event.getEventId());
        }
    }

    public synchronized void removeByEventId(int eventId) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if ((int) events.get(i).getEventId() == eventId) {
                events.remove(i);
            }
        }
    }

    public synchronized void removeEvent(CalendarEventPojo event) {
        if (event != null) {
            removeByEventId((int) event.getEventId());
        }
    }

    public synchronized List<CalendarEventPojo> getEvents() {
        return new ArrayList<>(events);
    }
}
