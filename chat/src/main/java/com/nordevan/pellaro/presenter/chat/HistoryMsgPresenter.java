package com.nordevan.pellaro.presenter.chat;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 聊天室（chatroom页面）的历史消息加载：首次加载最新一页，之后每次加载更早的一页.
 */
public class HistoryMsgPresenter {

    private static final String TAG = "chat.HistoryMsgPresenter";

    private HistoryMsgView view;
    private long oldestTime = 0L;

    public interface HistoryMsgView {
        void showToast(int resId);

        /**
         * 首次加载的一页.
         */
        void showHistory(List<ChatMsg> data);

        void onChatMsgPosition(List<ChatMsg> list, int position);

        /**
         * 每次加载的结果.
         */
        void onChatMsgLoaded(List<ChatMsg> chatMsgList, boolean isFirstLoad);

        void onChatMsgReceived(List<ChatMsg> chatMsgList);
    }

    public HistoryMsgPresenter(HistoryMsgView view) {
        this.view = view;
    }

    /**
     * @param isFirstTime 首次加载最新一页，否则加载更早的一页
     * @param showResult  首次加载时是否把结果交给showHistory
     */
    public void loadHistoryMsg(final boolean isTroop, final String remoteCode, final int count, final boolean isFirstTime, final boolean showResult) {
        final long before = isFirstTime ? 0L : oldestTime;
        Task.call(new Callable<List<ChatMsg>>() {
            @Override
            public List<ChatMsg> call() {
                return DatabaseManager.getBiz(ChatMsgBiz.class).queryHistory(isTroop, remoteCode, before, count);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<ChatMsg>, Void>() {
            @Override
            public Void then(Task<List<ChatMsg>> task) {
                if (view == null) {
                    return null;
                }
                List<ChatMsg> list = new ArrayList<>();
                if (task.isFaulted()) {
                    LogUtils.error(TAG, "loadHistoryMsg failed:" + task.getError());
                } else if (task.getResult() != null) {
                    list.addAll(task.getResult());
                }
                if (!list.isEmpty()) {
                    oldestTime = list.get(0).getTime();
                }
                if (isFirstTime && showResult) {
                    view.showHistory(list);
                }
                view.onChatMsgLoaded(list, isFirstTime);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void release() {
        view = null;
    }
}
