/*
 * Wraps one favourite message together with its change code, which is set once and only read
 * afterward.
 */
package com.nordevan.pellaro.event;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;

/** A favourite changed: type 1 added, 2 updated, 3 removed. */
public class EBArchiveReceive {
    private int type;
    private ChatMsg chatMsg;

    /**
     * The argument order is message first, then type, the reverse of the field order.
     */
    public EBArchiveReceive(ChatMsg chatMsg, int type) {
        this.chatMsg = chatMsg;
        this.type = type;
    }

    public int getType() { return type; }
    public ChatMsg getChatMsg() { return chatMsg; }
}
