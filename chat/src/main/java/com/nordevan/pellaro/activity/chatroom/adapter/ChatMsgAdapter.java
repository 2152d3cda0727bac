package com.nordevan.pellaro.activity.chatroom.adapter;

import android.content.Context;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;

import java.util.List;

/**
 * 聊天室页面的消息列表，显示给定列表中的消息.
 */
public class ChatMsgAdapter extends com.nordevan.pellaro.fragment.adapter.notification.ChatMsgAdapter {

    private final List<ChatMsg> msgList;

    public ChatMsgAdapter(Context context, boolean isTroop, List<ChatMsg> msgList) {
        super(context);
        this.msgList = msgList;
        refreshData();
    }

    /**
     * 列表内容已在原列表中更新，刷新显示.
     */
    public void refreshData() {
        clear();
        addAll(msgList);
        refresh();
    }
}
