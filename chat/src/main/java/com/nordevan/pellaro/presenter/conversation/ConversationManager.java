/*
 * Removes a group's conversation, meaning its entry in the recent chat list and its stored chat
 * history, and then posts RefreshRecentMsgEvent on the default bus.
 */
package com.nordevan.pellaro.presenter.conversation;

import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.ChatMsgBiz;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.event.RefreshRecentMsgEvent;

import com.ypy.eventbus.EventBus;

/**
 * 会话（最近聊天列表中的一项）的管理.
 */
public class ConversationManager {

    /**
     * 删除群会话：最近聊天列表中的一项和该群的聊天记录，然后刷新会话列表.
     */
    public static void removeConversation(String groupId) {
        // An empty or null group id changes nothing and posts no event.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        DatabaseManager.getBiz(GroupNameBiz.class).deleteGroupName(true, groupId);
        DatabaseManager.getBiz(ChatMsgBiz.class).deleteChatHistory(true, groupId);
        EventBus.getDefault().post(new RefreshRecentMsgEvent());
    }
}
