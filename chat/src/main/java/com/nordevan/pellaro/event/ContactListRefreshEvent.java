package com.nordevan.pellaro.event;

/**
 * Asks the contacts tab to refresh its friend list from the server.
 */
public class ContactListRefreshEvent {

    public ContactListRefreshEvent() {
    }
}
