package com.weldefen.event;

/**
 * Posted when the meeting module's phone login starts or ends a session.
 */
public class EventPhoneLoginStateChanged {

    private final boolean loggedIn;

    public EventPhoneLoginStateChanged(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean getLoginState() {
        return loggedIn;
    }
}
