/*
 * Builds event records from the edit form and saves them through one private save path. Once the
 * server returns a positive event_id, the record is stored locally, put in CalendarEventCache,
 * reminders are refreshed, and then a SaveResult receives the record, or null on any failure. The
 * public operations differ only in which callbacks they fire, and in update carrying over fields
 * of the old event. createAndSendCalendarEvent goes on to build a calendar chat message and send
 * it through BurnMsgPresenter. Events are posted to the bus even after destroy; only the page
 * callbacks stop.
 */
package com.nordevan.pellaro.presenter.calendar;

import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.calendar.CalendarHelper;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CalendarChatMsgFactory;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.database.dao.domain.CalendarEvent;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.event.calendar.EBCalendarEvent;
import com.nordevan.pellaro.manager.CalendarEventCache;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.retorfit.api.CalendarApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.NumberParser;
import com.ypy.eventbus.EventBus;

import java.util.Map;

/**
 * Creates and updates calendar events: each is saved on the server (api/calendar/event/save,
 * which gives the event its id) and then stored in tb_cale_event, the reminders planned again
 * (CalendarHelper) and the calendar told (EBCalendarEvent). A created event can also be sent to a
 * chat as a calendar message.
 */
public class CalendarEventEditPresenter {

    /** The reminder every new event gets: 15 minutes before the start, as a notification. */
    private static final String DEFAULT_ALARM = "15|1";

    /** The pages' callbacks; each page overrides those of the calls it makes. */
    public interface CalendarEventCallback {
        default void onSaveStart() {
        }

        default void onSaveSuccess(CalendarEventPojo calendarEventPojo) {
        }

        default void onSaveFailed() {
        }

        default void onUpdateStart() {
        }

        /**
         * updateCalendarEvent fires onUpdateSuccess and then onCalendarEventUpdated with the same
         * record.
         */
        default void onUpdateSuccess(CalendarEventPojo calendarEventPojo) {
        }

        default void onUpdateFailed() {
        }

        /**
         * Fired by createCalendarEvent. onCreateCalendarFail also fires from
         * createAndSendCalendarEvent when its save fails.
         */
        default void onCreateCalendarSuccess(CalendarEventPojo calendarEventPojo) {
        }

        default void onCreateCalendarFail() {
        }

        default void onCalendarEventUpdated(CalendarEventPojo calendarEventPojo) {
        }

        default void onCalendarEventUpdateFail() {
        }

        /**
         * Fired right after sendChatMsg returns.
         */
        default void onSendCalendarMsgSuccess() {
        }

        default void onSendCalendarMsgFail() {
        }
    }

    /**
     * Gets null for a failed status, a missing payload, an event_id not above 0, or a network
     * failure.
     */
    private interface SaveResult {
        void done(CalendarEventPojo saved);
    }

    /** Events saved so far (on the main thread): a server list asked for before the last of them lacks it. */
    static int saveCount;

    /**
     * Null after destroy. Saves already sent still finish and post their events; only the page
     * callbacks are skipped.
     */
    private CalendarEventCallback callback;

    public CalendarEventEditPresenter(CalendarEventCallback callback) {
        this.callback = callback;
    }

    public void destroy() {
        callback = null;
    }

    /**
     * eventId stays 0 until the server assigns one. The owner is the current session user, and
     * every new record starts with DEFAULT_ALARM.
     */
    private static CalendarEventPojo newPojo(int syncPhone, int allDay, int repeats, String title, long start, long end) {
        CalendarEventPojo pojo = new CalendarEventPojo();
        pojo.setEventId(0);
        pojo.setTitle(title);
        pojo.setAllDay(allDay);
        pojo.setSyncPhone(syncPhone);
        pojo.setRepeats(repeats);
        pojo.setStartTimeSecond(start);
        pojo.setEndTimeSecond(end);
        pojo.setAlarmStr(DEFAULT_ALARM);
        pojo.setOwner(SessionConfig.getUserCode(VanishApplication.getAppContext()));
        return pojo;
    }

    /** Saves on the server, then locally; saved is null on failure. */
    private void save(final CalendarEventPojo pojo, final SaveResult result) {
        CalendarApi.saveEvent(pojo, new ApiCallback<BaseEntity<Map<String, String>>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Map<String, String>> entity) {
                if (entity.getStatus() != STATUS_SUCCESS || entity.getPayload() == null) {
                    result.done(null);
                    return;
                }
                // event_id is parsed with 0 as the fallback; any id not above 0 fails the save
                // without storing anything.
                long eventId = NumberParser.parseLong(entity.getPayload().get("event_id"), 0L);
                if (eventId <= 0) {
                    result.done(null);
                    return;
                }
                // Counted only for saves the server accepted, before the local store.
                saveCount++;
                pojo.setEventId(eventId);
                // Marks the record as synced with the server and not deleted before it is written.
                pojo.setSyncService(1);
                pojo.setIsDeleted(0);
                // The next occurrence is worked out from repeats, start and deadline against the
                // current time in seconds.
                pojo.setStartTimeNext(CalendarEventCache.nextStart(pojo.getRepeats(), pojo.getStartTimeSecond(),
                        pojo.getDeadline(), System.currentTimeMillis() / 1000L));
                // The local store, the cache and the reminder refresh all run on the API callback,
                // before result.done.
                DatabaseManager.insertOrReplace(toEntity(pojo));
                CalendarEventCache.getInstance().putEvent(pojo);
                CalendarHelper.refresh(0, 32);
                result.done(pojo);
            }

            @Override
            public void onFail() {
                result.done(null);
            }
        });
    }

    /**
     * Copies field by field. The owner is not among the copied fields.
     */
    static CalendarEvent toEntity(CalendarEventPojo pojo) {
        CalendarEvent event = new CalendarEvent();
        event.setEventId(pojo.getEventId());
        event.setSystemId(pojo.getSystemId());
        event.setTitle(pojo.getTitle());
        event.setLocation(pojo.getLocation());
        event.setStartTimeSecond(pojo.getStartTimeSecond());
        event.setEndTimeSecond(pojo.getEndTimeSecond());
        event.setAllDay(pojo.getAllDay());
        event.setSyncPhone(pojo.getSyncPhone());
        event.setRepeats(pojo.getRepeats());
        event.setNotes(pojo.getNotes());
        event.setAlarmStr(pojo.getAlarmStr());
        event.setSyncService(pojo.getSyncService());
        event.setIsDeleted(pojo.getIsDeleted());
        event.setInvalidDays(pojo.getInvalidDays());
        event.setDeadline(pojo.getDeadline());
        event.setStartTimeNext(pojo.getStartTimeNext());
        return event;
    }

    /** "Add to my calendar" of an event received in a chat: a new event of this user. */
    public void saveCalendarEvent(int syncPhone, int allDay, int repeats, String title, long startTime, long endTime,
                                  long currentTimeMillis) {
        // Calls onSaveStart before the request, then exactly one of onSaveSuccess or onSaveFailed.
        if (callback != null) {
            callback.onSaveStart();
        }
        save(newPojo(syncPhone, allDay, repeats, title, startTime, endTime), new SaveResult() {
            @Override
            public void done(CalendarEventPojo saved) {
                if (saved != null) {
                    // The calendar is told even when the page is gone.
                    EventBus.getDefault().post(new EBCalendarEvent(EBCalendarEvent.TYPE_CREATED, saved));
                }
                if (callback == null) {
                    return;
                }
                if (saved != null) {
                    callback.onSaveSuccess(saved);
                } else {
                    callback.onSaveFailed();
                }
            }
        });
    }

    /** Changes an event of this user (same id). */
    public void updateCalendarEvent(int syncPhone, int allDay, int repeats, String title, long startTime, long endTime,
                                    long eventId, CalendarEventPojo old) {
        if (callback != null) {
            callback.onUpdateStart();
        }
        // Starts from a new record, so title, times, flags and owner come from the form, and the
        // alarm comes from the old event only when that one is not empty.
        CalendarEventPojo pojo = newPojo(syncPhone, allDay, repeats, title, startTime, endTime);
        pojo.setEventId(eventId);
        if (old != null) {
            pojo.setLocation(old.getLocation());
            pojo.setNotes(old.getNotes());
            pojo.setSystemId(old.getSystemId());
            // An empty old alarm string keeps DEFAULT_ALARM.
            if (!TextUtils.isEmpty(old.getAlarmStr())) {
                pojo.setAlarmStr(old.getAlarmStr());
            }
            pojo.setInvalidDays(old.getInvalidDays());
            // When old is null, location, notes, system id, invalid days and deadline stay unset
            // on the new record.
            pojo.setDeadline(old.getDeadline());
        }
        save(pojo, new SaveResult() {
            @Override
            public void done(CalendarEventPojo saved) {
                if (saved != null) {
                    EventBus.getDefault().post(new EBCalendarEvent(EBCalendarEvent.TYPE_UPDATED, saved));
                }
                if (callback == null) {
                    return;
                }
                if (saved != null) {
                    callback.onUpdateSuccess(saved);
                    callback.onCalendarEventUpdated(saved);
                } else {
                    callback.onUpdateFailed();
                    callback.onCalendarEventUpdateFail();
                }
            }
        });
    }

    public void createCalendarEvent(int syncPhone, int allDay, int repeats, String title, long startTime, long endTime,
                                    long currentTimeMillis) {
        // The same save as saveCalendarEvent, without a start callback, reported through the
        // create pair.
        save(newPojo(syncPhone, allDay, repeats, title, startTime, endTime), new SaveResult() {
            @Override
            public void done(CalendarEventPojo saved) {
                if (saved != null) {
                    EventBus.getDefault().post(new EBCalendarEvent(EBCalendarEvent.TYPE_CREATED, saved));
                }
                if (callback == null) {
                    return;
                }
                if (saved != null) {
                    callback.onCreateCalendarSuccess(saved);
                } else {
                    callback.onCreateCalendarFail();
                }
            }
        });
    }

    /** Creates the event and sends it to the chat (a person's code, or a group's). */
    public void createAndSendCalendarEvent(int syncPhone, int allDay, final int repeats, final String title,
                                           final long startTime, final long endTime, long currentTimeMillis,
                                           final String chatroomCode, final String chatroomName, final boolean isGroup) {
        final int allDayFlag = allDay;
        save(newPojo(syncPhone, allDay, repeats, title, startTime, endTime), new SaveResult() {
            @Override
            public void done(CalendarEventPojo saved) {
                // A failed save reports onCreateCalendarFail and sends no message.
                if (saved == null) {
                    if (callback != null) {
                        callback.onCreateCalendarFail();
                    }
                    return;
                }
                EventBus.getDefault().post(new EBCalendarEvent(EBCalendarEvent.TYPE_CREATED, saved));
                // With an empty chat code, the event stays saved and announced, but
                // onSendCalendarMsgFail is reported.
                if (TextUtils.isEmpty(chatroomCode)) {
                    if (callback != null) {
                        callback.onSendCalendarMsgFail();
                    }
                    return;
                }
                // The receiver argument is the chat code for a person and null for a group. The
                // group code and name are then set on the message, or the receiver name for a
                // person.
                ChatMsg msg = CalendarChatMsgFactory.createCalendarMsg(chatroomCode, null, isGroup ? null : chatroomCode,
                        0, 0, 0, saved.getEventId(), allDayFlag, repeats, title, startTime, endTime);
                if (isGroup) {
                    msg.setGcode(chatroomCode);
                    msg.setGname(chatroomName);
                } else {
                    msg.setRname(chatroomName);
                }
                // Sent with the application context, so it goes out even when the page has been
                // destroyed.
                BurnMsgPresenter.sendChatMsg(VanishApplication.getAppContext(), msg);
                if (callback != null) {
                    callback.onSendCalendarMsgSuccess();
                }
            }
        });
    }
}
