package com.telnevio.weldefen.main.event;

/**
 * A ConfStateChangedEvent, so its subscribers (the home meeting list) receive it too.
 */
public class ConfStateChangeEvent extends ConfStateChangedEvent {

    public ConfStateChangeEvent(String confId, int newConfState) {
        super(confId, newConfState);
    }
}
