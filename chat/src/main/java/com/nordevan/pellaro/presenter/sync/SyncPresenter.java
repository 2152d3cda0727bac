/*
 * Deletes the chosen kinds of local data on a worker thread named clear-data, then switches to the
 * main thread to reset in-memory state, post a RefreshChatEvent and report the result. Messages
 * are deleted through ChatMsgBiz, files by removing three app directories, and contacts by
 * deleting every User row. Two parties can hear the result: the listener passed with each call and
 * the callback given at construction. destroy detaches only the callback. Once the deletions
 * return, the main-thread step reports success to both.
 */
package com.nordevan.pellaro.presenter.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.RefreshChatEvent;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.utils.FileUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Clears local data (messages, cached files, contacts) in the background and tells the chat
 * list to reload.
 */
public class SyncPresenter {

    /** Result of a clear. */
    public interface OnClearListener {
        void onDeleteSuccess();

        void onDeleteFail();
    }

    /** Optional result callback given at creation (may be null). */
    public interface SyncCallback {
        void onSyncFinished(boolean success);
    }

    /**
     * Handler on the main looper, so the refresh and the listener calls run on the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private SyncCallback callback;

    public SyncPresenter(SyncCallback callback) {
        this.callback = callback;
    }

    /** After the local data was wiped: drop what the memory still holds and refresh the lists. */
    public static void syncDeletion() {
        // The empty list replaces the cached recent conversations before the refresh event goes
        // out, so the reloaded chat list cannot show deleted chats.
        UserManager.getInstance().updateRecentMsgs(new ArrayList<com.nordevan.pellaro.db.tableEnity.RecentMsg>());
        EventBus.getDefault().post(new RefreshChatEvent());
    }

    public void clearData(Context context, boolean messages, boolean files, boolean contacts) {
        // No listener, so only the callback given at construction hears the result.
        clearData(context, messages, files, contacts, null);
    }

    public void clearData(final Context context, final boolean messages, final boolean files,
                          final boolean contacts, final OnClearListener listener) {
        // The worker keeps only the application context, so it does not hold on to the caller's
        // Activity while it runs.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (messages) {
                    ChatMsgBiz biz = DatabaseManager.getBiz(ChatMsgBiz.class);
                    // When DatabaseManager returns no biz, message deletion is skipped without any
                    // error.
                    if (biz != null) {
                        biz.deleteAll();
                    }
                }
                if (files) {
                    FileUtils.deleteDir(FileUtils.getCacheDir(app));
                    FileUtils.deleteDir(FileUtils.getAudioDir(app));
                    FileUtils.deleteDir(FileUtils.getDownloadDir(app));
                }
                if (contacts) {
                    DatabaseManager.deleteAll(User.class);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // syncDeletion also posts RefreshChatEvent, so exactly one refresh event
                        // goes out in either branch.
                        if (messages) {
                            syncDeletion();
                        } else {
                            EventBus.getDefault().post(new RefreshChatEvent());
                        }
                        if (listener != null) {
                            listener.onDeleteSuccess();
                        }
                        // The field is read here, after the work is done, so a destroy made before
                        // this point stops the callback from being called.
                        if (callback != null) {
                            callback.onSyncFinished(true);
                        }
                    }
                });
            }
        }, "clear-data").start();
    }

    public void destroy() {
        callback = null;
    }
}
