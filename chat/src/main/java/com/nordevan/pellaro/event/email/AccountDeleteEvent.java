package com.nordevan.pellaro.event.email;

/** A mail account was removed (0: none left, 1: selected changed, 2: another one). */
public class AccountDeleteEvent {
    private final int deleteType;

    public AccountDeleteEvent(int deleteType) {
        this.deleteType = deleteType;
    }

    public int getDeleteType() {
        return deleteType;
    }
}
