/*
 * Pulls the data the server keeps for the logged-in account on one background thread: syncData
 * checks the login and either starts a worker or, while one runs, marks that another pull is
 * wanted. The worker calls pullAll, which asks getData for pages from the sequence key saved per
 * user code, applies the own user and update flag, stores new messages, saves the next key and
 * then replaces the stored groups. RUNNING and pending are shared between callers and the worker,
 * and each writing step compares the current UserManager instance with the one the pull began
 * under.
 */
package com.nordevan.pellaro.core.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.impl.GroupDao;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;
import com.nordevan.pellaro.event.EBForceUpdateEvent;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.manager.AppUpdateManager;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.model.GetData;
import com.nordevan.pellaro.presenter.UnreadApplyPresenter;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.client.RetrofitClient;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.GroupList;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

/**
 * Pulls the data the server kept for this account (api/sync/get_data): the own user, offline
 * messages page by page from the last stored sequence key, and the update flag; messages go into
 * the local database, as does the account's group list (api/group/list).
 */
public class DataSyncHelper {

    private static final String TAG = "DataSyncHelper";
    /**
     * Messages asked for per getData page; a page with fewer than this ends the paging.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Caps one pullAll at 50 pages, so at most 50 × 100 = 5000 messages are asked for even if the
     * server keeps moving the key on.
     */
    private static final int MAX_PAGES = 50;
    /**
     * Preferences file holding one sequence key per user, under "sequence_" plus the user code.
     */
    private static final String PREFS = "data_sync";

    /**
     * One thread, so pulls run one after another and never read or save the sequence key at the
     * same time.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Set from the moment a caller wins the compare-and-set until the worker's finally block;
     * callers that find it set only record pending.
     */
    private static final AtomicBoolean RUNNING = new AtomicBoolean(false);
    /** The user a call during a pull was made for, or null. */
    private static volatile UserManager pending;

    /** Clears the in-flight marks (start of the hub). */
    public static void init() {
        // Drops any rerun asked for earlier; RUNNING is not touched here.
        pending = null;
    }

    /** Pulls the server data in the background; a call during a pull runs one more pull after it if its user is still the one logged in. */
    public static void syncData(Context context) {
        final Context c = context != null ? context.getApplicationContext() : VanishApplication.getAppContext();
        if (c == null || !SessionConfig.isLoggedIn(c) || !UserManager.getInstance().isLoggedIn()) {
            LogUtils.d(TAG, "syncData: not logged in");
            return;
        }
        // Only the caller that flips RUNNING from false to true starts a worker; a caller arriving
        // during a pull records the current UserManager instance so that the worker pulls again
        // for it.
        if (!RUNNING.compareAndSet(false, true)) {
            pending = UserManager.getInstance();
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    do {
                        // pending is reset before each round, so only calls made during this round
                        // ask for another; the loop goes on while that request came under the same
                        // UserManager instance as now, and a request from before the instance
                        // changed ends it.
                        pending = null;
                        pullAll(c);
                    } while (pending == UserManager.getInstance());
                } finally {
                    // Cleared even when pullAll throws, so later calls can start a pull again.
                    RUNNING.set(false);
                    CoreHolder.openInvitations();
                    // A call that came after the loop's check but before RUNNING was cleared found
                    // RUNNING set and only recorded pending; this starts the pull it asked for.
                    if (pending != null && pending == UserManager.getInstance()) {
                        syncData(c);
                    }
                }
            }
        });
    }

    /** Whether a pull runs. */
    public static boolean isPulling() {
        return RUNNING.get();
    }

    public static void getPushData(Context context) {
        syncData(context);
    }

    public static void doGetPushData(Context context) {
        syncData(context);
    }

    public static void fetchPushData(Context context) {
        syncData(context);
    }

    /**
     * The empty default stands for no saved key for this user code; pullAll sends the value as
     * where the next page starts.
     */
    public static String getSequence(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("sequence_" + SessionConfig.getUserCode(context), "");
    }

    private static void saveSequence(Context context, String sequence) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once, so the next page's getSequence in the
        // same loop already reads the new key; a null key is stored as empty.
        sp.edit().putString("sequence_" + SessionConfig.getUserCode(context), sequence == null ? "" : sequence).apply();
    }

    private static void pullAll(Context context) {
        // The instance the pull began under; each later identity check against it stops data from
        // being applied once the logged-in user changed.
        UserManager user = UserManager.getInstance();
        int saved = 0;
        for (int page = 0; page < MAX_PAGES; page++) {
            String sequence = getSequence(context);
            GetData data;
            try {
                Response<BaseEntity<GetData>> response = RetrofitClient.getInstance().getService()
                        .getData(sequence, PAGE_SIZE).execute();
                BaseEntity<GetData> entity = response.isSuccessful() ? response.body() : null;
                // A failed reply, a missing body, a non-success status or no payload end paging
                // with break, so the groups are still pulled afterwards.
                if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS || entity.getPayload() == null) {
                    LogUtils.w(TAG, "getData failed: " + (entity == null ? response.code() : entity.getMsg()));
                    break;
                }
                data = entity.getPayload();
            } catch (Exception e) {
                LogUtils.w(TAG, "getData: " + e);
                // Network or parse exceptions also end paging with break, not return, so
                // pullGroups still runs.
                break;
            }
            // Returning here, unlike break, also skips pullGroups and the refresh event.
            if (UserManager.getInstance() != user) {
                // the user the pull was started for is cleared (logged out): nothing more of it reaches the next account
                return;
            }
            if (data.getSelf() != null) {
                UserManager.getInstance().setSelf(data.getSelf());
            }
            // Applied on every page, so EBForceUpdateEvent can be posted once per page while the
            // flag says FORCE_UPDATE.
            AppUpdateManager.getInstance().setUpdateState(data.getForce_update());
            if (data.getForce_update() == GetData.FORCE_UPDATE) {
                EventBus.getDefault().post(new EBForceUpdateEvent());
            }
            List<ChatMsg> msgs = toMessages(data);
            // Only messages store actually wrote are counted, and that count decides whether
            // RefreshChatEvent is posted.
            saved += store(msgs, user);
            if (UserManager.getInstance() != user) {
                // cleared while the page was stored: its key stays unsaved, so the next pull brings the rest of it
                return;
            }
            // E.g. 100 messages and a new key: save and ask again; 100 messages with the same or
            // an empty key: stop; 40 messages and a new key: save, then stop at the size check.
            if (!TextUtils.isEmpty(data.getSequence()) && !data.getSequence().equals(sequence)) {
                saveSequence(context, data.getSequence());
            } else if (msgs.size() >= PAGE_SIZE) {
                // the server did not move the key on: stop instead of asking for the same page again
                break;
            }
            if (msgs.size() < PAGE_SIZE) {
                break;
            }
        }
        // Runs after paging however it ended, except when a user change made pullAll return early.
        pullGroups();
        LogUtils.info(TAG, "sync done, messages stored: " + saved);
        if (saved > 0) {
            EventBus.getDefault().post(new RefreshChatEvent());
        }
    }

    /** The account's groups (api/group/list) replace the stored ones, which the search reads. */
    private static void pullGroups() {
        try {
            // execute is synchronous; this runs on the single worker thread.
            Response<BaseEntity<GroupList>> response = RetrofitClient.getInstance().getService().fetchGroupList().execute();
            BaseEntity<GroupList> entity = response.isSuccessful() ? response.body() : null;
            if (entity == null || entity.getStatus() != ApiCallback.STATUS_SUCCESS || entity.getPayload() == null
                    || entity.getPayload().getGroupList() == null) {
                LogUtils.w(TAG, "group list failed: " + (entity == null ? response.code() : entity.getMsg()));
                return;
            }
            Gson gson = GsonHelper.getInstance().getSafeGson();
            List<Group> groups = new ArrayList<>();
            for (RecentMsg entry : entity.getPayload().getGroupList()) {
                // Each entry becomes a Group by round-tripping through a JSON tree, so fields with
                // matching JSON names carry over.
                groups.add(gson.fromJson(gson.toJsonTree(entry), Group.class));
            }
            // Reached only after every entry converted, so a parse error leaves the stored groups
            // as they were.
            DatabaseManager.getDao(GroupDao.class).replaceAll(groups);
        } catch (java.io.IOException | com.google.gson.JsonParseException e) {
            LogUtils.w(TAG, "group list: " + e);
        }
    }

    /**
     * Joins typed messages with ones given as raw JSON; an object that fails to parse is handed to
     * ExceptionUtils and skipped, so one bad entry doesn't lose the page, and pullAll compares the
     * combined count with PAGE_SIZE.
     */
    private static List<ChatMsg> toMessages(GetData data) {
        List<ChatMsg> list = new ArrayList<>();
        if (data.getMsgList() != null) {
            list.addAll(data.getMsgList());
        }
        if (data.getMsgJsonObjectList() != null) {
            for (JsonObject json : data.getMsgJsonObjectList()) {
                try {
                    ChatMsg msg = GsonHelper.getInstance().getSafeGson().fromJson(json, ChatMsg.class);
                    if (msg != null) {
                        list.add(msg);
                    }
                } catch (com.google.gson.JsonParseException e) {
                    ExceptionUtils.handle(e);
                }
            }
        }
        return list;
    }

    /** A friend, group or team request came (no chat message): the request list is fetched and the hub's badges follow. */
    public static void requestArrived() {
        // Only starts the unread-count load; it runs no data pull.
        new UnreadApplyPresenter.UnreadCountPresenter(null).loadUnreadCount();
    }

    /**
     * Saves messages in order and returns how many it wrote; it stops at the first message after
     * the user changed and skips ones handleNotice takes, ones without a remote code and ones
     * already stored, so a page fetched twice adds nothing new.
     */
    private static int store(List<ChatMsg> msgs, UserManager user) {
        if (msgs.isEmpty()) {
            return 0;
        }
        ChatMsgBiz biz = DatabaseManager.getBiz(ChatMsgBiz.class);
        if (biz == null) {
            return 0;
        }
        int n = 0;
        for (ChatMsg msg : msgs) {
            if (UserManager.getInstance() != user) {
                break;
            }
            if (CoreHolder.getInstance().handleNotice(msg)) {
                continue;
            }
            boolean troop = ChatMsg.isTroopMsg(msg);
            String remoteCode = ChatMsg.getRemoteCode(msg);
            if (TextUtils.isEmpty(remoteCode)) {
                continue;
            }
            // A message without an id skips the duplicate check and is saved.
            if (msg.getId() != null && biz.isExist(troop, remoteCode, msg.getId())) {
                continue;
            }
            biz.saveMsg(troop, remoteCode, msg, true, true);
            n++;
        }
        return n;
    }
}
