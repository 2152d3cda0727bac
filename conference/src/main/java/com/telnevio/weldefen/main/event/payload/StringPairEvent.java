/*
 * Event carrying two strings fixed at construction; only the second is readable through a getter.
 */
package com.telnevio.weldefen.main.event.payload;

public class StringPairEvent {

    private String first;

    private String second;

    public StringPairEvent(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }
}
