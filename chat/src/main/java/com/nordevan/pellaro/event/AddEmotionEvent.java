package com.nordevan.pellaro.event;

import com.nordevan.pellaro.emotion.model.Emotion;

/**
 * Posted when a custom sticker was added; the sticker panel appends it.
 */
public class AddEmotionEvent {

    private Emotion emotion;

    public AddEmotionEvent(Emotion emotion) {
        this.emotion = emotion;
    }

    public Emotion getEmotion() {
        return emotion;
    }
}
