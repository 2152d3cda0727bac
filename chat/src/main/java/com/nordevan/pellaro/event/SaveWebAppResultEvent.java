package com.nordevan.pellaro.event;

/**
 * The rearranged workbench apps were saved (or not) on the server.
 */
public class SaveWebAppResultEvent {
    private final boolean success;

    public SaveWebAppResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
