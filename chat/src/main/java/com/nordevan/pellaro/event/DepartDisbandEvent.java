package com.nordevan.pellaro.event;

/**
 * A department was disbanded.
 */
public class DepartDisbandEvent {

    public String depId;

    public DepartDisbandEvent(String depId) {
        this.depId = depId;
    }
}
