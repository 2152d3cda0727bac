package com.nordevan.pellaro.event;

/**
 * Posted when an own status text was saved; custom is that text.
 */
public class EBSaveMyStatusCustom {

    private final String custom;

    public EBSaveMyStatusCustom(String custom) {
        this.custom = custom;
    }

    public String getCustom() {
        return custom;
    }
}
