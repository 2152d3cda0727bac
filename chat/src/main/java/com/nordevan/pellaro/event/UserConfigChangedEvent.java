package com.nordevan.pellaro.event;

/**
 * Posted when the account's own settings (privacy bits, encryption) changed.
 */
public class UserConfigChangedEvent {

    public UserConfigChangedEvent() {
    }
}
