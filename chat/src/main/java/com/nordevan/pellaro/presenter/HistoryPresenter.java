/*
 * Reads and clears the stored system-message conversation identified by SYSTEM_CODE. Both
 * operations do their database work on the Bolts background executor and report on the UI thread
 * through show, which skips the callback once release has cleared it. Clearing also posts a
 * RefreshChatEvent so that chat lists can reload.
 */
package com.nordevan.pellaro.presenter;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.ChatMsgBiz;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.event.RefreshChatEvent;

import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 系统消息（会话 "99"）的记录：读取和清空.
 */
public class HistoryPresenter {

    /** 系统消息会话的 code. */
    public static final String SYSTEM_CODE = "99";

    private HistoryCallback callback;

    public interface HistoryCallback {
        void showHistoryChatMsg(List<ChatMsg> chatMsgList);
    }

    public HistoryPresenter(HistoryCallback callback) {
        this.callback = callback;
    }

    /** 全部系统消息，旧的在前. */
    public void loadHistory() {
        Task.call(new Callable<List<ChatMsg>>() {
            @Override
            public List<ChatMsg> call() {
                // The same false flag and SYSTEM_CODE are passed to deleteChatHistory in
                // clearHistory; keep the two calls matching.
                return DatabaseManager.getBiz(ChatMsgBiz.class).queryAll(false, SYSTEM_CODE);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<ChatMsg>, Void>() {
            @Override
            public Void then(Task<List<ChatMsg>> task) {
                // A database fault or a null result shows an empty list, so the screen sees the
                // same thing for "no messages" and for a failed read.
                show(task.isFaulted() || task.getResult() == null ? new ArrayList<ChatMsg>() : task.getResult());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** 清空系统消息（会话项保留，未读清零）. */
    public void clearHistory() {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                DatabaseManager.getBiz(ChatMsgBiz.class).deleteChatHistory(false, SYSTEM_CODE);
                // Messages are deleted first, then the unread count is reset, both on the
                // background thread.
                DatabaseManager.getBiz(GroupNameBiz.class).clearUnread(SYSTEM_CODE);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // continueWith runs whether or not the background task faulted. The refresh event
                // is posted and an empty list is shown in either case.
                EventBus.getDefault().post(new RefreshChatEvent());
                show(new ArrayList<ChatMsg>());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void release() {
        callback = null;
    }

    private void show(List<ChatMsg> list) {
        if (callback != null) {
            callback.showHistoryChatMsg(list);
        }
    }
}
