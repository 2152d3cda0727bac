/*
 * Adapts the shared history loader in the parent presenter to the chat room view: a private
 * ViewCallback receives the parent's page results and forwards them to HistoryMsgView.
 * loadHistoryMsg first stores the showResult flag on that callback and only then asks the parent
 * to load, so the flag from the latest call decides whether the next first page also reaches
 * showHistory. Pages from showHistoryMsgs reach onChatMsgLoaded with isFirstLoad true, and pages
 * from showLoadMoreHistory reach it with false.
 */
package com.nordevan.pellaro.presenter.chat;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;

import java.util.List;

/**
 * 聊天室（chatroom页面）的历史消息加载：首次加载最新一页，之后每次加载更早的一页.
 */
public class HistoryMsgPresenter extends com.nordevan.pellaro.presenter.history.HistoryMsgPresenter {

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

    /** Hands the pages on to the view; the first page also to showHistory when asked. */
    private static class ViewCallback implements HistoryMsgCallback {
        private final HistoryMsgView view;
        /**
         * Written by loadHistoryMsg before each load and read when a first page returns; nothing
         * resets it afterwards.
         */
        private boolean showResult;

        ViewCallback(HistoryMsgView view) {
            this.view = view;
        }

        @Override
        public void showHistoryMsgs(List<ChatMsg> chatMsgList) {
            if (showResult) {
                view.showHistory(chatMsgList);
            }
            view.onChatMsgLoaded(chatMsgList, true);
        }

        @Override
        public void showHistoryAtIndex(List<ChatMsg> chatMsgList, int index) {
        }

        @Override
        public void showHistoryMsgsJumpToUnread(List<ChatMsg> chatMsgList) {
        }

        @Override
        public void showLoadMoreHistory(List<ChatMsg> chatMsgList, boolean isRefresh) {
            view.onChatMsgLoaded(chatMsgList, false);
        }
    }

    private final ViewCallback viewCallback;

    public HistoryMsgPresenter(HistoryMsgView view) {
        this(new ViewCallback(view));
    }

    /**
     * The same instance is passed to the parent and kept in viewCallback, so loadHistoryMsg sets
     * the flag on the very object the parent will call back.
     */
    private HistoryMsgPresenter(ViewCallback viewCallback) {
        super(viewCallback);
        this.viewCallback = viewCallback;
    }

    /**
     * @param isFirstTime 首次加载最新一页，否则加载更早的一页
     * @param showResult  首次加载时是否把结果交给showHistory
     */
    public void loadHistoryMsg(boolean isTroop, String remoteCode, int count, boolean isFirstTime, boolean showResult) {
        viewCallback.showResult = showResult;
        loadHistory(isTroop, remoteCode, count, isFirstTime, true);
    }
}
