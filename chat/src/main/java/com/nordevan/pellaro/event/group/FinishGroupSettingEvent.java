package com.nordevan.pellaro.event.group;

/**
 * Posted when the group settings screen must close (the group was quit or dismissed).
 */
public class FinishGroupSettingEvent {

    public FinishGroupSettingEvent() {
    }
}
