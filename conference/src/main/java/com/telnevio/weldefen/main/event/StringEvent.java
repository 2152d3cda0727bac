/*
 * Event object holding a single string, set once at construction.
 */
package com.telnevio.weldefen.main.event;

public class StringEvent {

    private String text;

    public StringEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
