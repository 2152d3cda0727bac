/*
 * Wraps the chat background the user picked, exposed through two getters.
 */
package com.nordevan.pellaro.event.background;

import com.nordevan.pellaro.database.dao.domain.setting.ChatBackGround;

/**
 * Posted when the user picked a new chat background.
 */
public class ChatBackGroundChangedEvent {

    public ChatBackGround background;

    public ChatBackGroundChangedEvent(ChatBackGround background) {
        this.background = background;
    }

    public ChatBackGround getBackground() {
        return background;
    }

    /**
     * Returns the same field as getBackground; both names give identical results.
     */
    public ChatBackGround getChatBackGround() {
        return background;
    }

}
