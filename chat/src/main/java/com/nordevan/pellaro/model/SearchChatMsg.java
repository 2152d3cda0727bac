/*
 * Carries the result of a chat-history search: the matched messages and a position among them.
 * Both fields are set in the constructor and can be replaced later through setters.
 */
package com.nordevan.pellaro.model;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;

import java.util.List;

/**
 * M-聊天记录搜索数据Bean<br/>
 */

public class SearchChatMsg {

    /**
     * 搜索的聊天数据集合
     */
    List<ChatMsg> chatMsgList;

    /**
     * 聊天记录搜索的下标
     */
    int index;

    /**
     * Stores the list reference and index as given; nothing here checks the index against the list
     * size, and a null list is accepted.
     */
    public SearchChatMsg(List<ChatMsg> chatMsgList, int index) {
        this.chatMsgList = chatMsgList;
        this.index = index;
    }

    public List<ChatMsg> getChatMsgList() {
        return chatMsgList;
    }

    public int getIndex() {
        return index;
    }

    public void setChatMsgList(List<ChatMsg> chatMsgList) {
        this.chatMsgList = chatMsgList;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
