package com.nordevan.pellaro.event.calendar;

/**
 * The repeat chosen on the repeat page: its text and its type (the list position).
 */
public class RepeatSelectEvent {
    private final String repeatText;
    private final int repeatType;

    public RepeatSelectEvent(String repeatText, int repeatType) {
        this.repeatText = repeatText;
        this.repeatType = repeatType;
    }

    public String getRepeatText() {
        return repeatText;
    }

    public int getRepeatType() {
        return repeatType;
    }
}
