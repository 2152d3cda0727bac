/*
 * Carries one success flag, and the no-arg constructor leaves it false.
 */
package com.nordevan.pellaro.event;

/**
 * Posted when archiving messages finished.
 */
public class ArchiveResultEvent {

    private boolean success;

    public ArchiveResultEvent() {
    }

    public ArchiveResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
