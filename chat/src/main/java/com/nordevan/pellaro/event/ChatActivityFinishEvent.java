package com.nordevan.pellaro.event;

/**
 * Signal event without data (ChatActivityFinishEvent).
 */
public class ChatActivityFinishEvent {

    public ChatActivityFinishEvent() {
    }
}
