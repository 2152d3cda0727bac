package com.nordevan.pellaro.model.font;

/**
 * One sample letter drawn above a stop of the font-size slider: its level (stop index), text and
 * text size in pixels.
 */
public class FontSampleData {

    private int level;
    private String text;
    private float textSize;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** The slider stop this sample stands at. */
    public int getPosition() {
        return level;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSampleText() {
        return text == null ? "" : text;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
