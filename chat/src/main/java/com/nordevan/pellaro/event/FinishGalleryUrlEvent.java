package com.nordevan.pellaro.event;

/**
 * Signal event without data (FinishGalleryUrlEvent).
 */
public class FinishGalleryUrlEvent {

    public FinishGalleryUrlEvent() {
    }
}
