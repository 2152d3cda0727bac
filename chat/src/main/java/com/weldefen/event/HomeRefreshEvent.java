package com.weldefen.event;

/**
 * Asks the meeting home to reload its conference list.
 */
public class HomeRefreshEvent {

    public HomeRefreshEvent() {
    }

}
