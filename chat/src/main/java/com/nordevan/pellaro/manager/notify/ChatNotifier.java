/*
 * Keeps the do-not-disturb settings in memory as static fields, loaded from a SharedPreferences
 * file named after the signed-in user's code. Every accessor first calls ensureLoaded, which
 * reloads the fields when the user code differs from the one they were loaded for. Setters change
 * the fields and then store them, except the period times, which are stored only on request.
 * shouldNotify combines the period check with the white list. Separately, the instance relays
 * RefreshChatEvent from the EventBus to one chat list listener.
 */
package com.nordevan.pellaro.manager.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.presenter.ChatListPresenter;
import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The new-message notification's do-not-disturb settings of the signed-in account: on/off, all
 * day or a daily period (start and end time of day; an end before the start runs into the next
 * day), and the white list of senders that are notified anyway. {@link #shouldNotify(String)} is
 * the check the message notification makes. The hub's chat list listener is told of each
 * RefreshChatEvent (messages stored, chats removed).
 */
public class ChatNotifier {

    private static final ChatNotifier INSTANCE = new ChatNotifier();

    /**
     * Only one listener is held; setting a new one replaces the old.
     */
    private ChatListPresenter.ChatListCallback chatListListener;

    public static ChatNotifier getInstance() {
        return INSTANCE;
    }

    protected ChatNotifier() {
    }

    public synchronized void setChatListListener(ChatListPresenter.ChatListCallback listener) {
        chatListListener = listener;
        EventBus bus = EventBus.getDefault();
        // The instance is registered on the bus only while a listener is set, and unregistered
        // when it is set to null; isRegistered prevents a second registration.
        if (listener != null && !bus.isRegistered(this)) {
            bus.register(this);
        } else if (listener == null && bus.isRegistered(this)) {
            bus.unregister(this);
        }
    }

    /**
     * The field is read once into a local, so a listener set to null at the same moment cannot be
     * dereferenced here.
     */
    public void onEventMainThread(RefreshChatEvent event) {
        ChatListPresenter.ChatListCallback l = chatListListener;
        if (l != null) {
            l.onChatListChanged();
        }
    }

    private static final String PREFS = "chat_notifier";
    private static final String KEY_DND = "is_dnd";
    private static final String KEY_ALL_DAY = "is_dnd_all_day";
    private static final String KEY_START = "start_time";
    private static final String KEY_END = "end_time";
    private static final String KEY_WHITE_LIST = "white_list";

    /**
     * loadedFor records whose settings the static fields hold, so a different signed-in user
     * causes a reload.
     */
    private static boolean loaded;
    private static String loadedFor;
    private static boolean notDisturb;
    private static boolean allDay;
    private static long startTime;
    private static long endTime;
    private static List<String> whiteList = new ArrayList<>();

    private static SharedPreferences prefs() {
        Context context = VanishApplication.getAppContext();
        String code = context == null ? "" : SessionConfig.getUserCode(context);
        // Each user code gets its own preferences file, for example chat_notifier_ followed by the
        // code.
        return context.getSharedPreferences(PREFS + "_" + (code == null ? "" : code), Context.MODE_PRIVATE);
    }

    private static String currentUser() {
        Context context = VanishApplication.getAppContext();
        String code = context == null ? null : SessionConfig.getUserCode(context);
        return code == null ? "" : code;
    }

    private static synchronized void ensureLoaded() {
        String user = currentUser();
        // TextUtils.equals also treats two nulls as equal; loaded guards the first call, when
        // loadedFor is still null.
        if (loaded && TextUtils.equals(user, loadedFor)) {
            return;
        }
        SharedPreferences sp = prefs();
        notDisturb = sp.getBoolean(KEY_DND, false);
        allDay = sp.getBoolean(KEY_ALL_DAY, false);
        // Without stored values, the period runs from 22:00 today to 08:00 the next day, since 32
        // hours past midnight is 08:00 tomorrow.
        startTime = sp.getLong(KEY_START, defaultTime(22));
        endTime = sp.getLong(KEY_END, defaultTime(32));
        String list = sp.getString(KEY_WHITE_LIST, "");
        whiteList = new ArrayList<>();
        if (!TextUtils.isEmpty(list)) {
            // The white list is stored as one comma-joined string and split back here; an empty
            // string gives an empty list.
            whiteList.addAll(Arrays.asList(list.split(",")));
        }
        loadedFor = user;
        loaded = true;
    }

    /** Today at this hour (hours past 23 run into the next day). */
    private static long defaultTime(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Adding hours to midnight, rather than setting the hour, lets hours above 23 carry into
        // the next day.
        c.add(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis();
    }

    public static synchronized boolean isNotDisturbEnabled() {
        ensureLoaded();
        return notDisturb;
    }

    public static synchronized void enableNotDisturb() {
        ensureLoaded();
        notDisturb = true;
        prefs().edit().putBoolean(KEY_DND, true).apply();
    }

    public static synchronized void disableNotDisturb() {
        ensureLoaded();
        notDisturb = false;
        prefs().edit().putBoolean(KEY_DND, false).apply();
    }

    public static synchronized boolean isAllDayNotDisturb() {
        ensureLoaded();
        return allDay;
    }

    public static synchronized void enableAllDay() {
        ensureLoaded();
        allDay = true;
        prefs().edit().putBoolean(KEY_ALL_DAY, true).apply();
    }

    public static synchronized void disableAllDay() {
        ensureLoaded();
        allDay = false;
        prefs().edit().putBoolean(KEY_ALL_DAY, false).apply();
    }

    public static synchronized long getStartTime() {
        ensureLoaded();
        return startTime;
    }

    public static synchronized long getEndTime() {
        ensureLoaded();
        return endTime;
    }

    public static Date getStartDate() {
        return new Date(getStartTime());
    }

    public static Date getEndDate() {
        return new Date(getEndTime());
    }

    /** Sets the period's start; stored now when save is true, else by saveNotDisturbInterval. */
    public static synchronized void setStartTime(long time, boolean save) {
        ensureLoaded();
        // Only memory changes unless save is true, so the start and end can be chosen first and
        // then written together.
        startTime = time;
        if (save) {
            saveNotDisturbInterval();
        }
    }

    public static synchronized void setEndTime(long time, boolean save) {
        ensureLoaded();
        endTime = time;
        if (save) {
            saveNotDisturbInterval();
        }
    }

    public static synchronized void saveNotDisturbInterval() {
        ensureLoaded();
        prefs().edit().putLong(KEY_START, startTime).putLong(KEY_END, endTime).apply();
    }

    private static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static String getStartTimeText() {
        return formatTime(getStartTime());
    }

    public static String getEndTimeText() {
        return formatTime(getEndTime());
    }

    /** The codes of the white list (a copy). */
    public static synchronized List<String> getWhiteList() {
        ensureLoaded();
        return new ArrayList<>(whiteList);
    }

    public static synchronized void saveWhiteList(List<String> codes) {
        ensureLoaded();
        // The list is rebuilt with empty codes and repeats dropped, in first-seen order; null
        // gives an empty list.
        whiteList = new ArrayList<>();
        if (codes != null) {
            for (String code : codes) {
                if (!TextUtils.isEmpty(code) && !whiteList.contains(code)) {
                    whiteList.add(code);
                }
            }
        }
        // Codes are joined with commas, which ensureLoaded splits again; a code containing a comma
        // would come back as several codes.
        prefs().edit().putString(KEY_WHITE_LIST, TextUtils.join(",", whiteList)).apply();
    }

    public static synchronized boolean isInWhiteList(String code) {
        ensureLoaded();
        return code != null && whiteList.contains(code);
    }

    /** Whether do-not-disturb is on and now lies in its period (always, when all day). */
    public static synchronized boolean isInNotDisturbTime(long now) {
        ensureLoaded();
        if (!notDisturb) {
            return false;
        }
        if (allDay) {
            return true;
        }
        // Only the hour and minute of each time count, so the dates stored with start and end do
        // not matter.
        int start = minuteOfDay(startTime);
        int end = minuteOfDay(endTime);
        int cur = minuteOfDay(now);
        // Equal start and end mean an empty period, so nothing is silenced.
        if (start == end) {
            return false;
        }
        if (start < end) {
            return cur >= start && cur < end;
        }
        // An end before the start wraps past midnight. With 22:00 (1320) to 08:00 (480), 23:30
        // (1410) and 07:00 (420) are inside, and 12:00 (720) is not.
        return cur >= start || cur < end;
    }

    private static int minuteOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** Whether a new message of this sender raises a notification now. */
    public static boolean shouldNotify(String senderCode) {
        // A white-listed sender is notified even inside the quiet period; everyone is notified
        // outside it or when do-not-disturb is off.
        return !isInNotDisturbTime(System.currentTimeMillis()) || isInWhiteList(senderCode);
    }
}
