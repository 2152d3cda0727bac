/*
 * Loads the stored recent conversations off the main thread, filters them by the caller's flags
 * and hands the list to a RecentMsgCallback on the UI thread. convertToPojos wraps the query
 * result into RecentMsgPojo objects before filtering. release() clears the callback, so a load
 * that finishes after the screen is gone changes nothing.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;
import com.nordevan.pellaro.database.dao.domain.RecentMsg;
import com.nordevan.pellaro.presenter.view.RecentMsgCallback;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * The recent conversations (tb_recent_msg) for the pickers and the forward screen.
 */
public class RecentMsgPresenter {

    private static final String TAG = "RecentMsgPresenter";

    /**
     * Null after release(); both the start path and the result path check it.
     */
    private RecentMsgCallback callback;

    public RecentMsgPresenter(RecentMsgCallback callback) {
        this.callback = callback;
    }

    /**
     * Loads the recent conversations on a background thread.
     *
     * @param showProgress   tell the screen a refresh started / ended
     * @param withEmpty      keep conversations without any message
     * @param sortByTop      pinned conversations first
     * @param onlyUnread     only those with unread messages
     */
    public void loadRecentMsg(final boolean showProgress, final boolean withEmpty, final boolean sortByTop,
                              final boolean onlyUnread) {
        // Sent on the calling thread before the background query starts; the matching
        // onRefreshComplete below is also sent only when showProgress is set.
        if (showProgress && callback != null) {
            callback.onRefreshStart();
        }
        Task.call(new Callable<List<RecentMsgPojo>>() {
            @Override
            public List<RecentMsgPojo> call() {
                List<RecentMsgPojo> list = convertToPojos(DatabaseManager.getDao(GroupNameBiz.class).query(sortByTop));
                List<RecentMsgPojo> result = new ArrayList<RecentMsgPojo>();
                for (RecentMsgPojo pojo : list) {
                    // A conversation counts as empty only when it has no time (0 or less) and no
                    // content text; one with either is kept.
                    if (!withEmpty && pojo.getTime() <= 0 && (pojo.getContent() == null || pojo.getContent().isEmpty())) {
                        continue;
                    }
                    // Applied after the empty check, so with onlyUnread only conversations with a
                    // positive unread count remain.
                    if (onlyUnread && pojo.getUnReadMsgCount() <= 0) {
                        continue;
                    }
                    result.add(pojo);
                }
                return result;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<RecentMsgPojo>, Void>() {
            @Override
            public Void then(Task<List<RecentMsgPojo>> task) {
                if (task.isFaulted()) {
                    LogUtils.e(TAG, "loadRecentMsg: " + task.getError());
                }
                if (callback != null) {
                    // A failed load shows an empty list and then reports onRefreshComplete(false);
                    // success reports true.
                    callback.showRecentMsg(task.isFaulted() ? new ArrayList<RecentMsgPojo>() : task.getResult());
                    if (showProgress) {
                        callback.onRefreshComplete(!task.isFaulted());
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void release() {
        callback = null;
    }

    /** One pojo per stored conversation; null for a null list. */
    public static List<RecentMsgPojo> convertToPojos(List<RecentMsg> recentMsgs) {
        // Returns null, not an empty list, for a null input. Null entries are skipped, so the
        // result can be shorter than the input.
        if (recentMsgs == null) {
            return null;
        }
        List<RecentMsgPojo> list = new ArrayList<RecentMsgPojo>();
        for (RecentMsg msg : recentMsgs) {
            if (msg != null) {
                list.add(new RecentMsgPojo(msg));
            }
        }
        return list;
    }
}
