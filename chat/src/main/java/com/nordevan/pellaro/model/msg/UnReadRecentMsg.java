/*
 * Mutable record of one conversation's unread state: an account code, raw JSON content, the unread
 * message count, the unread red-packet count and a chat room id. Each field has a plain getter and
 * setter, and the counts start at 0.
 */
package com.nordevan.pellaro.model.msg;

/**
 * 类描述：单个严苛的未读数据实体
 */

public class UnReadRecentMsg {
    private String code; // 账户
    /**
     * Kept as an unparsed string; this class never reads its contents.
     */
    private String jsonContent;
    private int unreadCount; //未读消息数
    private int redCount; // 未读红包数
    private String chatRoomId;

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getCode() {
        return code;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public int getRedCount() {
        return redCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    public void setRedCount(int redCount) {
        this.redCount = redCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
