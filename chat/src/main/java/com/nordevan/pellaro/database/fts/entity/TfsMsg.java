package com.nordevan.pellaro.database.fts.entity;

import java.io.Serializable;

/**
 * A chat message found by the full-text index: where it lives (remote code, group or not), who to show, when,
 * and the matched text.
 */
public class TfsMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    /** msg id of the message. */
    private String msgId;
    /** Code of the chat room: the peer's user code, or the group code. */
    private String remoteCode;
    /** 1 = group chat, 0 = one-to-one. */
    private int isGroup;
    /** Name of the chat room (peer or group) as shown. */
    private String showName;
    private String senderCode;
    private String senderName;
    private String content;
    /** Message time (ms). */
    private long time;
    private Range range;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getRemoteCode() {
        return remoteCode;
    }

    public void setRemoteCode(String remoteCode) {
        this.remoteCode = remoteCode;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getSenderCode() {
        return senderCode;
    }

    public void setSenderCode(String senderCode) {
        this.senderCode = senderCode;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }
}
