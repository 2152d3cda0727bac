/*
 * Event holding one int index, fixed at construction.
 */
package com.telnevio.weldefen.main.event.payload;

public class IndexEvent {

    private int index;

    public IndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
