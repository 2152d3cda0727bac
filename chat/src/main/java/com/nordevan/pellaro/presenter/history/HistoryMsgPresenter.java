/*
 * Pages chat messages out of the local database on a background thread and hands each page to the
 * callback on the UI thread, with index 0 treated as the oldest message. oldestTime and newestTime
 * track the edges of what is shown: a latest page, a page from a given time and the unread page
 * reset both, while older and newer pages each move one edge. Latest and unread loads compare
 * ChatSettingsManager's added count before and after the query and read again if messages were
 * added meanwhile. Latest loads also drop answers overtaken by a newer latest request.
 */
package com.nordevan.pellaro.presenter.history;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 聊天页面的历史消息分页加载（本地数据库）。结果按时间升序交给回调.
 */
public class HistoryMsgPresenter {

    private static final String TAG = "HistoryMsgPresenter";

    /**
     * Set to null by release(); query checks it before any handler runs, so handlers call it
     * without a guard.
     */
    private HistoryMsgCallback callback;
    /**
     * Time of the oldest and newest message loaded so far; older pages load before the first,
     * newer ones after the second.
     */
    private long oldestTime = 0L;
    /**
     * 0 means nothing is loaded; a newer-page request then asks from time 1.
     */
    private long newestTime = 0L;
    /** Latest-page loads asked for, so that one answered after a newer one does not replace its list. */
    private int latestLoads;

    public interface HistoryMsgCallback {
        /**
         * 最新一页.
         */
        void showHistoryMsgs(List<ChatMsg> chatMsgList);

        /**
         * 以某条消息为起点的一页，index是它在列表中的位置.
         */
        void showHistoryAtIndex(List<ChatMsg> chatMsgList, int index);

        /**
         * 包含全部未读消息的一页.
         */
        void showHistoryMsgsJumpToUnread(List<ChatMsg> chatMsgList);

        /**
         * 更多消息：isRefresh为true时是更早的一页（加在前面），否则是更新的一页（加在后面）.
         */
        void showLoadMoreHistory(List<ChatMsg> chatMsgList, boolean isRefresh);
    }

    public HistoryMsgPresenter(HistoryMsgCallback callback) {
        this.callback = callback;
    }

    /**
     * @param isRefresh    true且needFirstReq: 最新一页; false且needFirstReq: 下拉加载更早的一页;
     *                     false且!needFirstReq: 加载更新的一页
     */
    public void loadHistory(final boolean isGroup, final String remoteCode, final int count, final boolean isRefresh, final boolean needFirstReq) {
        if (isRefresh) {
            // Each latest load takes a number: if loads 1 and 2 are both pending and load 1
            // answers last, 1 != latestLoads (2) and its list is dropped. Only this branch
            // advances or checks the counter.
            final int load = ++latestLoads;
            // Taken on the calling thread before the query, so it can be compared with the count
            // once the page comes back.
            final int added = ChatSettingsManager.getInstance().getAddedCount();
            query(new Callable<List<ChatMsg>>() {
                @Override
                public List<ChatMsg> call() {
                    // Passes 0L where older pages pass oldestTime.
                    return getBiz().queryHistory(isGroup, remoteCode, 0L, count);
                }
            }, new ResultHandler() {
                @Override
                public void onResult(List<ChatMsg> list) {
                    if (load != latestLoads) {
                        return;
                    }
                    if (added != ChatSettingsManager.getInstance().getAddedCount()) {
                        // a message was listed after the page was asked for (received while it was read): read again
                        loadHistory(isGroup, remoteCode, count, true, true);
                        return;
                    }
                    resetBounds(list);
                    callback.showHistoryMsgs(list);
                }
            });
        } else if (needFirstReq) {
            // Captured when the request is made, so the query uses the edge shown at that moment
            // even if it moves before the background task runs.
            final long before = oldestTime;
            query(new Callable<List<ChatMsg>>() {
                @Override
                public List<ChatMsg> call() {
                    return getBiz().queryHistory(isGroup, remoteCode, before, count);
                }
            }, new ResultHandler() {
                @Override
                public void onResult(List<ChatMsg> list) {
                    // An empty page leaves oldestTime unchanged, so the next pull asks from the
                    // same edge; the empty list is still delivered.
                    if (!list.isEmpty()) {
                        oldestTime = list.get(0).getTime();
                    }
                    callback.showLoadMoreHistory(list, true);
                }
            });
        } else {
            // Asks from one past newestTime so the start bound moves beyond the newest message
            // already shown; with nothing loaded (0) it asks from 1.
            final long after = newestTime + 1;
            query(new Callable<List<ChatMsg>>() {
                @Override
                public List<ChatMsg> call() {
                    return getBiz().queryHistoryFrom(isGroup, remoteCode, after, count);
                }
            }, new ResultHandler() {
                @Override
                public void onResult(List<ChatMsg> list) {
                    if (!list.isEmpty()) {
                        newestTime = list.get(list.size() - 1).getTime();
                    }
                    callback.showLoadMoreHistory(list, false);
                }
            });
        }
    }

    /**
     * 从某个时间（搜索到的消息）开始加载一页.
     */
    public void loadHistoryByTime(final boolean isGroup, final String remoteCode, final int count, final long time) {
        // The page starts at the searched time and that message is reported at index 0; unlike
        // latest loads, there is no stale-answer or added-count check.
        query(new Callable<List<ChatMsg>>() {
            @Override
            public List<ChatMsg> call() {
                return getBiz().queryHistoryFrom(isGroup, remoteCode, time, count);
            }
        }, new ResultHandler() {
            @Override
            public void onResult(List<ChatMsg> list) {
                resetBounds(list);
                callback.showHistoryAtIndex(list, 0);
            }
        });
    }

    /**
     * 加载包含全部未读消息的一页（至少count条）.
     */
    public void loadHistoryByUnread(final boolean isGroup, final String remoteCode, final int count, final int unreadNum) {
        // Examples: count 20 with 35 unread reads 35 messages; count 20 with 5 unread reads 20.
        final int limit = Math.max(count, unreadNum);
        final int added = ChatSettingsManager.getInstance().getAddedCount();
        query(new Callable<List<ChatMsg>>() {
            @Override
            public List<ChatMsg> call() {
                return getBiz().queryHistory(isGroup, remoteCode, 0L, limit);
            }
        }, new ResultHandler() {
            @Override
            public void onResult(List<ChatMsg> list) {
                // Example: the count was 10 at request time and is 12 now, so late is 2 and the
                // reload uses unreadNum + 2 (35 becomes 37), so the limit grows to take in the two
                // new messages.
                int late = ChatSettingsManager.getInstance().getAddedCount() - added;
                if (late != 0) {
                    // listed after the page was asked for (received while it was read): read again, reaching as far back
                    loadHistoryByUnread(isGroup, remoteCode, count, unreadNum + late);
                    return;
                }
                resetBounds(list);
                callback.showHistoryMsgsJumpToUnread(list);
            }
        });
    }

    public void release() {
        callback = null;
    }

    /**
     * An empty page resets both edges to 0, so the next older request passes 0 and the next newer
     * one asks from 1.
     */
    private void resetBounds(List<ChatMsg> list) {
        if (list.isEmpty()) {
            oldestTime = 0L;
            newestTime = 0L;
        } else {
            oldestTime = list.get(0).getTime();
            newestTime = list.get(list.size() - 1).getTime();
        }
    }

    private static ChatMsgBiz getBiz() {
        return DatabaseManager.getBiz(ChatMsgBiz.class);
    }

    private interface ResultHandler {
        void onResult(List<ChatMsg> list);
    }

    /**
     * The handler always gets a non-null list: a faulted query is logged and delivered as an empty
     * list, and a result is copied into a new list. The handler runs on the UI thread and is
     * skipped after release(), so the edges stop changing as well.
     */
    private void query(Callable<List<ChatMsg>> callable, final ResultHandler handler) {
        Task.call(callable, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<ChatMsg>, Void>() {
            @Override
            public Void then(Task<List<ChatMsg>> task) {
                if (callback == null) {
                    return null;
                }
                List<ChatMsg> list = new ArrayList<>();
                if (task.isFaulted()) {
                    LogUtils.error(TAG, "query history failed:" + task.getError());
                } else if (task.getResult() != null) {
                    list.addAll(task.getResult());
                }
                handler.onResult(list);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
