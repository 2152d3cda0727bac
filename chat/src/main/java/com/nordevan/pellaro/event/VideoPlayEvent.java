package com.nordevan.pellaro.event;

import com.nordevan.pellaro.database.dao.domain.ChatMsg;

/**
 * A small video message started playing; the chat list updates its item.
 */
public class VideoPlayEvent {

    private ChatMsg playInfo;

    public VideoPlayEvent(ChatMsg playInfo) {
        this.playInfo = playInfo;
    }

    public ChatMsg getPlayInfo() {
        return playInfo;
    }
}
