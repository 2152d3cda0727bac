/*
 * Wraps a chat message pushed from the message center; Gson fills chatMsg from the JSON key
 * "payload".
 */
package com.nordevan.pellaro.model;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.google.gson.annotations.SerializedName;

/**
 * 消息中心推送的消息
 */
public class PushReceiveMsg {
    // 接收到的新消息
    @SerializedName("payload")
    private ChatMsg chatMsg;

    public ChatMsg getChatMsg() {
        return chatMsg;
    }

    public void setChatMsg(ChatMsg chatMsg) {
        this.chatMsg = chatMsg;
    }
}
