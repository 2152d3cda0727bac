package com.nordevan.pellaro.event.search;

/**
 * Closes every open search page.
 */
public class CloseSearchPageEvent {

    public CloseSearchPageEvent() {
    }
}
