package com.nordevan.pellaro.event;

/**
 * Posted when the contact list changed; refreshFromServer asks for a reload from the server.
 */
public class ContactListChangedEvent {

    public boolean refreshFromServer;

    public ContactListChangedEvent() {
    }

    public ContactListChangedEvent(boolean refreshFromServer) {
        this.refreshFromServer = refreshFromServer;
    }

}
