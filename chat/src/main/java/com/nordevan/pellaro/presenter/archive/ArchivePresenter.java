/*
 * Pages through the saved messages newest first and deletes them. readAll merges the ArchiveBiz
 * rows with JSON messages kept in the key-value table under keys starting with archive_; when both
 * have the same id, the ArchiveBiz copy wins. The list is sorted by time, descending. loadArchive
 * cuts a page from that list on a background thread and hands it to the view on the UI thread.
 * offset counts the messages already shown and moves with each page and each delete.
 */
package com.nordevan.pellaro.presenter.archive;

import android.database.Cursor;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.ArchiveBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.event.EBArchiveReceive;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * The favourites (saved chat messages) page by page, newest first, and their removal. They are read from the
 * archive table and from the messages kept by the chat's "favourite" action.
 */
public class ArchivePresenter {

    private static final String TAG = "ArchivePresenter";
    private static final String KEY_PREFIX = "archive_";

    public interface ArchiveView {
        void showArchiveList(List<ChatMsg> list);

        void showLoadMore(List<ChatMsg> list);
    }

    private ArchiveView view;
    /**
     * Index of the next unshown message in the sorted list, set on the UI thread after each load.
     */
    private int offset = 0;
    /**
     * Set during the background read of each load; false until the first load finishes.
     */
    private boolean hasMore = false;

    public ArchivePresenter(ArchiveView view) {
        this.view = view;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Reads the whole store on every call. The LinkedHashMap keeps one message per id, the first
     * one put.
     */
    private static List<ChatMsg> readAll() {
        Map<String, ChatMsg> all = new LinkedHashMap<>();
        ArchiveBiz biz = DatabaseManager.getBiz(ArchiveBiz.class);
        if (biz != null) {
            for (ChatMsg m : biz.getAll()) {
                if (m != null && m.getId() != null) {
                    all.put(m.getId(), m);
                }
            }
        }
        // Only the v column is read; each value is parsed as a ChatMsg from JSON.
        Cursor c = DatabaseManager.getDatabase().query(DatabaseManager.TABLE_KEY_VALUE, new String[]{"v"}, "k LIKE ?",
                new String[]{KEY_PREFIX + "%"}, null, null, null);
        try {
            while (c.moveToNext()) {
                try {
                    ChatMsg m = DatabaseManager.gson().fromJson(c.getString(0), ChatMsg.class);
                    // Messages already read from ArchiveBiz are not replaced by a key-value copy.
                    if (m != null && m.getId() != null && !all.containsKey(m.getId())) {
                        all.put(m.getId(), m);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "bad archive: " + e);
                }
            }
        } finally {
            // The cursor is closed even when the loop throws.
            c.close();
        }
        List<ChatMsg> list = new ArrayList<>(all.values());
        Collections.sort(list, new Comparator<ChatMsg>() {
            @Override
            public int compare(ChatMsg a, ChatMsg b) {
                // Comparing b against a gives newest first, and Long.compare avoids the overflow a
                // subtraction could cause.
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return list;
    }

    /** refresh: the first count favourites; otherwise the next count after those shown. */
    public void loadArchive(final int count, final boolean refresh) {
        // With 45 saved, offset 20 and count 20: from is 20, end 40, hasMore true, and the page is
        // indexes 20 to 39. The next call gives 40 to 44 with hasMore false. A refresh always
        // starts again at 0.
        final int from = refresh ? 0 : offset;
        Task.call(new Callable<List<ChatMsg>>() {
            @Override
            public List<ChatMsg> call() {
                List<ChatMsg> all = readAll();
                int end = Math.min(all.size(), from + count);
                hasMore = end < all.size();
                // A from at or past the end gives an empty page instead of a subList range error.
                return from >= end ? new ArrayList<ChatMsg>() : new ArrayList<>(all.subList(from, end));
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<ChatMsg>, Void>() {
            @Override
            public Void then(Task<List<ChatMsg>> task) {
                // A failed read becomes an empty page, so offset stays at from.
                List<ChatMsg> list = task.isFaulted() ? new ArrayList<ChatMsg>() : task.getResult();
                offset = from + list.size();
                if (view == null) {
                    return null;
                }
                if (refresh) {
                    view.showArchiveList(list);
                } else {
                    view.showLoadMore(list);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** Removes a favourite; the list hears it as an EBArchiveReceive of type 3. */
    public void deleteArchive(final ChatMsg chatMsg) {
        if (chatMsg == null || chatMsg.getId() == null) {
            return;
        }
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                ArchiveBiz biz = DatabaseManager.getBiz(ArchiveBiz.class);
                if (biz != null) {
                    biz.delete(chatMsg.getId());
                }
                DatabaseManager.removeValue(KEY_PREFIX + chatMsg.getId());
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Moves offset back by one for the removed message, so the next page starts at the
                // right index when that message was among those shown. It never goes below 0.
                if (offset > 0) {
                    offset--;
                }
                // Posted on the UI thread once the background delete task has ended.
                EventBus.getDefault().post(new EBArchiveReceive(chatMsg, 3));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Later page results are no longer shown, but offset still moves.
     */
    public void release() {
        view = null;
    }
}
