/*
 * Carries one change in the conversation named by remoteCode. Which other fields hold data depends
 * on the constructor used, and two getters return the same fields under other names.
 */
package com.nordevan.pellaro.event;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import java.util.List;

/**
 * Posted when a chat message changed (received, updated, withdrawn, read); type says which.
 */
public class ChatMsgUpdateEvent {

    public String remoteCode;
    public int type;
    public ChatMsg chatMsg;
    public boolean notifyAll;
    public List<String> msgIdList;
    public String readCode;

    /**
     * Leaves notifyAll false, and msgIdList and readCode null.
     */
    public ChatMsgUpdateEvent(String remoteCode, int type, ChatMsg chatMsg) {
        this.remoteCode = remoteCode;
        this.type = type;
        this.chatMsg = chatMsg;
    }

    public ChatMsgUpdateEvent(String remoteCode, int type, ChatMsg chatMsg, boolean notifyAll) {
        this.remoteCode = remoteCode;
        this.type = type;
        this.chatMsg = chatMsg;
        this.notifyAll = notifyAll;
    }

    /**
     * Carries a batch of message ids instead of one message, so chatMsg stays null and notifyAll
     * false.
     */
    public ChatMsgUpdateEvent(String remoteCode, int type, List<String> msgIdList, String readCode) {
        this.remoteCode = remoteCode;
        this.type = type;
        this.msgIdList = msgIdList;
        this.readCode = readCode;
    }

    public String getRemoteCode() {
        return remoteCode;
    }

    public int getType() {
        return type;
    }

    public ChatMsg getChatMsg() {
        return chatMsg;
    }

    public boolean isNotifyAll() {
        return notifyAll;
    }

    public List<String> getMsgIdList() {
        return msgIdList;
    }

    public String getReadCode() {
        return readCode;
    }

    /**
     * Same value as getType, and getMsg below likewise returns chatMsg.
     */
    public int getAction() {
        return type;
    }

    public ChatMsg getMsg() {
        return chatMsg;
    }

}
