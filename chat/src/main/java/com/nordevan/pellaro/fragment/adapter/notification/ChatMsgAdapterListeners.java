/*
 * Holds the two callbacks the notice adapters give their hosts: a long press with its screen
 * position, and a tap on a link in a row's text.
 */
package com.nordevan.pellaro.fragment.adapter.notification;

import android.view.View;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;

/**
 * 通知列表（群公告、系统消息）条目的回调.
 */
public class ChatMsgAdapterListeners {

    public interface ItemLongClickListener {
        /**
         * @param x 按下位置（屏幕坐标）
         * @param y 按下位置（屏幕坐标）
         */
        void onItemLongClick(View view, float x, float y, ChatMsg chatMsg);
    }

    public interface UrlClickListener {
        void onUrlClick(View view, String url);
    }
}
