/*
 * Keeps one in-memory list of the user's meetings and turns it into day groups for the page
 * callback. load fills the list from a per-account SharedPreferences copy and then calls pullDown,
 * whose reply replaces the list, re-sorts it and writes it back. updateConfState and
 * insertConference edit the same list in place and also write it back. Every change goes through
 * sort before buildGroups, because grouping only merges neighbouring meetings of the same day. The
 * loading flag and the insertCount snapshot keep one request in flight and stop a reply from
 * overwriting meetings added while it was pending.
 */
package com.weldefen.vp.home.logged;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.weldefen.data.account.AccountManager;
import com.weldefen.data.conference.ConferenceDataManager;
import com.weldefen.data.database.biz.pojo.ConferenceGroup;
import com.weldefen.data.database.biz.pojo.ConferencePojo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The logged-in meeting home's list: the user's meetings from the server (kept locally for the
 * next start), grouped by the day they start on, newest day first; state changes and new
 * meetings from events are merged in.
 */
public class ConferencePresenter {

    private static final String TAG = "ConferencePresenter";
    /**
     * Name of the SharedPreferences file; entries in it are keyed per account by cacheKey.
     */
    private static final String PREFS = "home_conferences";

    /** What the home page is told. */
    public interface PresenterCallback {
        void onNotifyConfState(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups);

        void onPullUpSuccess(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups);

        void onCanNotPullDown(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups);

        void onPullDownFailed(String errorMsg, LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups);

        void onPullDownSuccess(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups, boolean isInsertPosition0);

        void onCanNotPullUp(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups);

        void onPullUpFailed(String errorMsg, LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups);

        void onInsertSuccess(LinkedHashMap<ConferenceGroup, List<ConferencePojo>> groups, int insertPosition);

        void onInsertFailed(String errorMsg);

        /**
         * position is an index into the flat, sorted meeting list, not into the grouped view.
         */
        void onItemChanged(int position);
    }

    private final PresenterCallback callback;
    /**
     * Flat list, kept newest first after every change; buildGroups and the positions given to the
     * callback are derived from it.
     */
    private final List<ConferencePojo> conferences = new ArrayList<>();
    /**
     * True while a list request is pending; pullDown returns at once while it is set, and both
     * reply paths clear it.
     */
    private boolean loading;
    /** Meetings added since the start, so that a list asked for before an addition does not drop it. */
    private int insertCount;

    public ConferencePresenter(PresenterCallback callback) {
        this.callback = callback;
    }

    // ------------------------------------------------------------ loading

    /**
     * Asks the server; the stored list shows when it cannot. (Not through onNotifyConfState: the page applies its
     * first notice a second late, over the list the server sent meanwhile.)
     */
    public void load(Activity activity) {
        // The cached copy is sorted so that firstId in pullDown and any failure callback see the
        // stored meetings in order.
        conferences.clear();
        conferences.addAll(readCache());
        sort();
        pullDown(activity);
    }

    public void pullDown(final Activity activity) {
        if (loading) {
            return;
        }
        // When signed out, no request is made and the page gets the groups of whatever is already
        // in memory.
        if (!AccountManager.getInstance().isLoggedIn()) {
            if (callback != null) {
                callback.onCanNotPullDown(buildGroups());
            }
            return;
        }
        loading = true;
        // Remembered so the reply can tell whether a different meeting now heads the list; null
        // when the list was empty.
        final String firstId = conferences.isEmpty() ? null : conferences.get(0).getConfId();
        // Snapshot of insertCount: if an insert happens before the reply, the server list is
        // dropped so the inserted meeting stays, and the page still gets a success with the local
        // list.
        final int inserts = insertCount;
        GroupApi.listMeetings(new ApiCallback<BaseEntity<List<ConferencePojo>>>(activity, false, false) {
            @Override
            public void onSuccess(BaseEntity<List<ConferencePojo>> entity) {
                loading = false;
                // A reply with a failing status keeps the current list; a null reply reports an
                // empty message.
                if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS) {
                    String msg = entity == null ? "" : entity.getMsg();
                    if (callback != null) {
                        callback.onPullDownFailed(msg, buildGroups());
                    }
                    return;
                }
                if (inserts == insertCount) {
                    conferences.clear();
                    // A null payload empties the list, and that empty list is written to the
                    // cache.
                    if (entity.getPayload() != null) {
                        conferences.addAll(entity.getPayload());
                    }
                    sort();
                    writeCache();
                }
                // Example: before the call the first id was A and the server now puts B newest, so
                // newOnTop is true and the page scrolls to the top; from an empty list (firstId
                // null), any non-empty reply counts as new.
                boolean newOnTop = !conferences.isEmpty()
                        && !TextUtils.equals(firstId, conferences.get(0).getConfId());
                if (callback != null) {
                    callback.onPullDownSuccess(buildGroups(), newOnTop);
                }
            }

            @Override
            public void onFail() {
                loading = false;
                if (callback != null) {
                    callback.onPullDownFailed("", buildGroups());
                }
            }
        });
    }

    /** The server gives the whole list at once: nothing more to load. */
    public void pullUp(Activity activity) {
        if (callback != null) {
            callback.onCanNotPullUp(buildGroups());
        }
    }

    public void refreshConfState(Activity activity) {
        pullDown(activity);
    }

    // ------------------------------------------------------------ changes from events

    public void updateConfState(String confId, int state) {
        // Only the first meeting with that id is changed; an unknown id does nothing.
        for (int i = 0; i < conferences.size(); i++) {
            ConferencePojo pojo = conferences.get(i);
            if (TextUtils.equals(pojo.getConfId(), confId)) {
                // When the state is unchanged there is no cache write and no callback.
                if (pojo.getConfState() != state) {
                    pojo.setConfState(state);
                    writeCache();
                    if (callback != null) {
                        callback.onItemChanged(i);
                    }
                }
                return;
            }
        }
    }

    /** Adds (or replaces) a meeting the user created or joined. */
    public void insertConference(ConferencePojo pojo) {
        if (pojo == null || TextUtils.isEmpty(pojo.getConfId())) {
            if (callback != null) {
                callback.onInsertFailed("no conference");
            }
            return;
        }
        // Walks backwards so that removals do not shift indices not yet visited; every copy with
        // the same id is removed.
        for (int i = conferences.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(conferences.get(i).getConfId(), pojo.getConfId())) {
                conferences.remove(i);
            }
        }
        conferences.add(pojo);
        // Marks the list as changed for any pullDown still waiting on its reply.
        insertCount++;
        sort();
        writeCache();
        // Looked up after sort, so this is the meeting's place in the newest-first flat list.
        int position = conferences.indexOf(pojo);
        if (callback != null) {
            callback.onInsertSuccess(buildGroups(), position);
        }
    }

    public void joinConference(final Activity activity, String inviteId) {
        // Empty invite ids and quick repeat taps send nothing.
        if (TextUtils.isEmpty(inviteId) || ClickUtils.isFastClick()) {
            return;
        }
        GroupApi.joinMeeting(inviteId, null, new ApiCallback<BaseEntity<ConferencePojo>>(activity, false, false) {
            @Override
            public void onSuccess(BaseEntity<ConferencePojo> entity) {
                // A failing status and a missing payload are handled alike: the server message is
                // shown as a toast if there is one, and the page stays as it is.
                ConferencePojo pojo = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS ? entity.getPayload() : null;
                if (pojo == null) {
                    String msg = entity == null ? null : entity.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }
                    return;
                }
                ConferenceDataManager.getInstance().enterConference(activity, pojo, 0);
            }
        });
    }

    // ------------------------------------------------------------ grouping

    private static long millis(long time) {
        // Values below 100000000000 are read as seconds and scaled to milliseconds; for example,
        // 1700000000 becomes 1700000000000, while 1700000000000 passes unchanged.
        return time < 100000000000L ? time * 1000L : time;
    }

    /**
     * A start time of 0 or less falls back to the creation time.
     */
    private static long startTime(ConferencePojo p) {
        return millis(p.getConfStartTime() > 0 ? p.getConfStartTime() : p.getConfCreateTime());
    }

    /** Newest first. */
    private void sort() {
        // Collections.sort is stable, so meetings with equal start times keep their current order.
        Collections.sort(conferences, new Comparator<ConferencePojo>() {
            @Override
            public int compare(ConferencePojo a, ConferencePojo b) {
                return Long.compare(startTime(b), startTime(a));
            }
        });
    }

    /**
     * Relies on the sorted list: a new group starts whenever a meeting's day differs from the
     * previous meeting's, so each day yields one group, and the LinkedHashMap keeps the groups
     * newest first.
     */
    private LinkedHashMap<ConferenceGroup, List<ConferencePojo>> buildGroups() {
        LinkedHashMap<ConferenceGroup, List<ConferencePojo>> map = new LinkedHashMap<>();
        Calendar today = Calendar.getInstance();
        truncate(today);
        ConferenceGroup current = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd EEE", Locale.getDefault());
        for (ConferencePojo p : conferences) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(startTime(p));
            truncate(day);
            if (current == null || current.getDateTimestamp() != day.getTimeInMillis()) {
                current = new ConferenceGroup();
                current.setDateTimestamp(day.getTimeInMillis());
                current.setDateFormatStr(format.format(new Date(day.getTimeInMillis())));
                // True for today and earlier days; both sides are midnight in the default time
                // zone.
                current.setLessThanOrEqualsToday(day.getTimeInMillis() <= today.getTimeInMillis());
                map.put(current, new ArrayList<ConferencePojo>());
            }
            map.get(current).add(p);
        }
        return map;
    }

    /**
     * Moves the Calendar to midnight of the same day, so two times on one day give equal millis.
     */
    private static void truncate(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    // ------------------------------------------------------------ local copy

    private SharedPreferences prefs() {
        Context c = VanishApplication.getAppContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String cacheKey() {
        // Each user id gets its own entry.
        return "list_" + AccountManager.getInstance().getUserId();
    }

    private List<ConferencePojo> readCache() {
        String json = prefs().getString(cacheKey(), null);
        // With no entry yet, the result is an empty list.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<ConferencePojo> list = GsonHelper.getInstance().getGson().fromJson(json,
                    new TypeToken<List<ConferencePojo>>() {
                    }.getType());
            // Gson returns null for a JSON null, which is mapped to an empty list.
            return list == null ? new ArrayList<ConferencePojo>() : list;
        } catch (com.google.gson.JsonParseException e) {
            LogUtils.w(TAG, "readCache: " + e);
            return new ArrayList<>();
        }
    }

    private void writeCache() {
        // apply writes asynchronously, and the whole current list is stored each time.
        prefs().edit().putString(cacheKey(), GsonHelper.getInstance().toJson(conferences)).apply();
    }
}
