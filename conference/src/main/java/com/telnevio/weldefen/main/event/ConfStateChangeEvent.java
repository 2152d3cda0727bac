package com.telnevio.weldefen.main.event;

/**
 * The same event under the name the meeting detail page posts; it is a ConfStateChangedEvent, so
 * subscribers of that type (the home meeting list) receive it too.
 */
public class ConfStateChangeEvent extends ConfStateChangedEvent {

    public ConfStateChangeEvent(String confId, int newConfState) {
        super(confId, newConfState);
    }
}
