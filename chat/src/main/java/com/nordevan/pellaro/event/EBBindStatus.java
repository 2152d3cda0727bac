package com.nordevan.pellaro.event;

/**
 * Posted by the Me tab after the account's bindings were read: true when an e-mail or a phone is
 * bound.
 */
public class EBBindStatus {

    private final boolean bound;

    public EBBindStatus(boolean bound) {
        this.bound = bound;
    }

    public boolean isBound() {
        return bound;
    }

}
