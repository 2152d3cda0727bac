package com.nordevan.pellaro.event;

/**
 * Posted when the contact list changed; refreshFromServer asks for a reload from the server.
 */
public class ContactChangedEvent2 {

    public boolean refreshFromServer;

    public ContactChangedEvent2() {
    }

    public ContactChangedEvent2(boolean refreshFromServer) {
        this.refreshFromServer = refreshFromServer;
    }

}
