/*
 * Event holding one int count, fixed at construction.
 */
package com.telnevio.weldefen.main.event.payload;

public class CountEvent {

    private int count;

    public CountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
