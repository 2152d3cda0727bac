/*
 * Turns the alarm strings of the stored, non-deleted calendar events into wake-up alarms that
 * carry the event, as JSON, to CalendarReceiver. schedule cancels the alarms in the request code
 * range, collects every future reminder, sorts them by time and sets one alarm per request code
 * until the range is used up. refresh, updateRemindFlag, sync and refreshLocalCalendar all run
 * schedule on a new thread. deleteCalendarEvent runs it after a delete. schedule is synchronized,
 * so overlapping runs happen one after the other.
 */
package com.nordevan.pellaro.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.calendar.listener.DeleteCalendarEventListener;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.database.dao.domain.CalendarEvent;
import com.nordevan.pellaro.receiver.CalendarReceiver;
import com.nordevan.pellaro.retorfit.api.CalendarApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NumberParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reminders of the local calendar events: each reminder ("minutes|action" items of the event's
 * alarm string, minutes before the start) is an alarm that wakes CalendarReceiver with the event.
 * The alarms use the request codes [from, to).
 */
public class CalendarHelper {

    private static final String TAG = "CalendarHelper";

    private static Context ctx() {
        return VanishApplication.getAppContext();
    }

    /**
     * Intents differ here only by extras, which PendingIntent matching ignores, so the request
     * code alone tells the alarms apart. FLAG_UPDATE_CURRENT puts the new event JSON into an
     * existing one.
     */
    private static PendingIntent pending(Context c, int requestCode, String eventJson, boolean create) {
        Intent intent = new Intent(c, CalendarReceiver.class);
        if (eventJson != null) {
            intent.putExtra("calendar", eventJson);
        }
        // With FLAG_NO_CREATE, getBroadcast returns null when no such alarm exists, which is how
        // clearTasks skips the free codes.
        int flags = PendingIntent.FLAG_IMMUTABLE | (create ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE);
        return PendingIntent.getBroadcast(c, requestCode, intent, flags);
    }

    /** Cancels the reminder alarms with request codes in [from, to). */
    public static void clearTasks(int from, int to) {
        Context c = ctx();
        if (c == null) {
            return;
        }
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        // The range is half open: clearTasks(0, 32) handles codes 0 to 31.
        for (int code = from; code < to; code++) {
            PendingIntent pi = pending(c, code, null, false);
            if (pi != null) {
                if (am != null) {
                    am.cancel(pi);
                }
                pi.cancel();
            }
        }
    }

    public static void clear(int from, int to) {
        clearTasks(from, to);
    }

    /** Schedules the next reminders of the stored events (the nearest ones first). */
    public static void refresh(final int from, final int to) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                schedule(from, to);
            }
        }, "calendar-remind").start();
    }

    public static void updateRemindFlag(int from, int to) {
        refresh(from, to);
    }

    public static void sync(int from, int to) {
        refresh(from, to);
    }

    /**
     * 0..32 is the range that deleteCalendarEvent also uses.
     */
    public static void refreshLocalCalendar() {
        refresh(0, 32);
    }

    /**
     * One reminder time of one event. An event with several alarm items gives several Reminders.
     */
    private static class Reminder {
        long at;
        CalendarEvent event;
    }

    private static synchronized void schedule(int from, int to) {
        Context c = ctx();
        if (c == null) {
            return;
        }
        // Old alarms go first, so events that were deleted or whose reminders passed leave no
        // alarm behind.
        clearTasks(from, to);
        List<CalendarEvent> events = DatabaseManager.query(CalendarEvent.class, "is_deleted = ?", new String[]{"0"}, null, null);
        long now = System.currentTimeMillis();
        List<Reminder> reminders = new ArrayList<>();
        for (CalendarEvent ev : events) {
            // The next occurrence (startTimeNext) wins when it is set. Stored times are seconds,
            // turned into milliseconds here.
            long start = (ev.getStartTimeNext() > 0 ? ev.getStartTimeNext() : ev.getStartTimeSecond()) * 1000L;
            if (TextUtils.isEmpty(ev.getAlarmStr())) {
                continue;
            }
            for (String item : ev.getAlarmStr().split(",")) {
                // Each comma-separated item is "minutes|action"; only the part before the first
                // '|' is read.
                String minutes = item.split("\\|")[0].trim();
                if (minutes.isEmpty()) {
                    continue;
                }
                // Example: start 10:00 and item "15|x" give an alarm at 09:45. The second argument
                // of parseLong is 0, so an item that doesn't parse gets the start time itself.
                long at = start - NumberParser.parseLong(minutes, 0L) * 60000L;
                // Past reminders are dropped, so only future times compete for the limited request
                // codes.
                if (at > now) {
                    Reminder r = new Reminder();
                    r.at = at;
                    r.event = ev;
                    reminders.add(r);
                }
            }
        }
        // Ascending time, so when reminders outnumber the codes, the nearest ones get alarms.
        Collections.sort(reminders, new Comparator<Reminder>() {
            @Override
            public int compare(Reminder a, Reminder b) {
                return Long.compare(a.at, b.at);
            }
        });
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        int code = from;
        for (Reminder r : reminders) {
            // At most to - from alarms are set: for 0..32, the 32 nearest reminders.
            if (code >= to) {
                break;
            }
            CalendarEvent ev = r.event;
            CalendarEventPojo pojo = new CalendarEventPojo(ev.getEventId(), ev.getSystemId(), ev.getTitle(), ev.getLocation(),
                    ev.getStartTimeSecond(), ev.getEndTimeSecond(), ev.getAllDay(), ev.getSyncPhone(), ev.getRepeats(),
                    ev.getNotes(), ev.getAlarmStr(), ev.getSyncService(), ev.getIsDeleted(), ev.getInvalidDays(),
                    ev.getDeadline(), com.nordevan.pellaro.config.SessionConfig.getUserCode(c), null, null);
            // The pojo carries the current user code, plus every field of the event. RTC_WAKEUP
            // fires at wall-clock time even while the device sleeps.
            am.set(AlarmManager.RTC_WAKEUP, r.at, pending(c, code++, GsonHelper.getInstance().toJson(pojo), true));
        }
        // code - from is the number of alarms just set.
        LogUtils.d(TAG, "scheduled " + (code - from) + " reminders");
    }

    /** Removes the local events and their reminders (log out). */
    public static void deleteEvents(int from, int to) {
        // Alarms are cancelled before the rows go, in the same range the caller passes.
        clearTasks(from, to);
        DatabaseManager.deleteAll(CalendarEvent.class);
    }

    /** Deletes one event from the local calendar and re-plans the reminders. */
    public static void deleteCalendarEvent(Context context, final int position, final CalendarEventPojo event,
                                           final DeleteCalendarEventListener listener) {
        // The listener is called through this handler, on the main thread, since the work runs on
        // a background thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null event, or a negative deleteById result, counts as failure.
                final boolean success = event != null && DatabaseManager.deleteById(CalendarEvent.class, event.getEventId()) >= 0;
                // Only positive ids are deleted on the server as well; the server's answer does
                // not change the success reported to the listener.
                if (success && event.getEventId() > 0) {
                    // The server copy goes too, else the next calendar sync brings the event back.
                    CalendarApi.deleteEvent(event.getEventId(), new ApiCallback<BaseEntity<Object>>(ctx(), false, true) {
                        @Override
                        public void onFail() {
                            LogUtils.w(TAG, "deleteCalendarEvent: server delete failed for " + event.getEventId());
                        }
                    });
                }
                // Runs on this thread after the delete, whether it succeeded or not, so the alarms
                // match the remaining events before the listener hears back.
                schedule(0, 32);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (success) {
                            listener.onDeleteSuccess(DeleteCalendarEventListener.Status.DELETE_DATABASE_SUCCESS, position);
                        } else {
                            listener.onDeleteError(DeleteCalendarEventListener.Status.DELETE_DATABASE_ERROR, position);
                        }
                    }
                });
            }
        }, "calendar-delete").start();
    }
}
