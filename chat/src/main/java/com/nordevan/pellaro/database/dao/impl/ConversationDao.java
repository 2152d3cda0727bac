package com.nordevan.pellaro.database.dao.impl;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.ChatMsgBiz;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;

/**
 * A one-to-one conversation as a whole: its entry and its messages.
 */
public class ConversationDao {

    /** Removes the conversation with this user: its list entry and all its messages. */
    public void deleteConversation(String remoteCode) {
        DatabaseManager.getBiz(GroupNameBiz.class).removeByKey(remoteCode);
        DatabaseManager.getBiz(ChatMsgBiz.class).deleteChatHistory(false, remoteCode);
    }
}
