package com.nordevan.pellaro.event;

/**
 * Signal event without data (ClearGalleryEvent).
 */
public class ClearGalleryEvent {

    public ClearGalleryEvent() {
    }
}
