/*
 * Immutable event object carrying one boolean flag, read through getFlag.
 */
package com.telnevio.weldefen.main.event;

public class BooleanEvent {

    private boolean flag;

    public BooleanEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
