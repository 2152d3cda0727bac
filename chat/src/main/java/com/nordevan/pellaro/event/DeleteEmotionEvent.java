package com.nordevan.pellaro.event;

import com.nordevan.pellaro.emotion.model.Emotion;

import java.util.List;

/**
 * Posted after custom stickers were deleted; carries the complete remaining list.
 */
public class DeleteEmotionEvent {

    private List<Emotion> emotions;

    public DeleteEmotionEvent(List<Emotion> emotions) {
        this.emotions = emotions;
    }

    public List<Emotion> getEmotions() {
        return emotions;
    }
}
