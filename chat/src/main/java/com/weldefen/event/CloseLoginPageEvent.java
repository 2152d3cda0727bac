package com.weldefen.event;

/**
 * Asks the phone login pages (number and code) to close once the login went through.
 */
public class CloseLoginPageEvent {

    public CloseLoginPageEvent() {
    }
}
