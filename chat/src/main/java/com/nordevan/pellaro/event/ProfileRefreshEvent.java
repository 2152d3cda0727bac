package com.nordevan.pellaro.event;

/**
 * Asks the profile page to read the account's data again.
 */
public class ProfileRefreshEvent {

    public ProfileRefreshEvent() {
    }
}
