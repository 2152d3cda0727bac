package com.nordevan.pellaro.activity.chat.callback;

/**
 * 聊天室状态（消息模式）、草稿和未读数的查询结果.
 */
public interface ChatRoomStatusCallback {

    /**
     * @param roomStatus 聊天室的消息模式（composite state：1 普通，2 阅后即焚，3 回执）
     */
    void onRoomStatusResult(int roomStatus);

    void onDraftResult(String draft);

    void onUnreadNumResult(int unread);
}
