/*
 * Mutable payload describing a conference state: count and locked are fixed at construction, while
 * title and enabled can change later.
 */
package com.telnevio.weldefen.main.event.payload;

public class ConferenceState {

    private int count;
    private boolean locked;
    /**
     * Starts true under both constructors; locked stays false when the single-argument constructor
     * is used.
     */
    private boolean enabled = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;

    public ConferenceState(int count) {
        this.count = count;
    }

    public ConferenceState(int count, boolean locked) {
        this.count = count;
        this.locked = locked;
    }

    public int getCount() {
        return count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }
}
