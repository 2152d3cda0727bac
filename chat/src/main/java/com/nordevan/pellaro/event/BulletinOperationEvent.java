package com.nordevan.pellaro.event;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;

/**
 * Posted when a bulletin of a group was added, edited or removed (the bulletin travels as a chat message).
 */
public class BulletinOperationEvent {

    private String groupCode;
    private int operation;
    private ChatMsg chatMsg;

    public BulletinOperationEvent(String groupCode, int operation, ChatMsg chatMsg) {
        this.groupCode = groupCode;
        this.operation = operation;
        this.chatMsg = chatMsg;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public int getOperation() {
        return operation;
    }

    public ChatMsg getChatMsg() {
        return chatMsg;
    }
}
