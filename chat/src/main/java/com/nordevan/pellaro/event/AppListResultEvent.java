package com.nordevan.pellaro.event;

/**
 * The workbench app list came back from the network: success or failure.
 */
public class AppListResultEvent {
    private final boolean success;

    public AppListResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
