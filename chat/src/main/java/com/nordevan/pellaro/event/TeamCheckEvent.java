package com.nordevan.pellaro.event;

/**
 * The viewable-team checks changed; noneChecked when no team is checked any more.
 */
public class TeamCheckEvent {

    private boolean noneChecked;

    public TeamCheckEvent(boolean noneChecked) {
        this.noneChecked = noneChecked;
    }

    public boolean isNoneChecked() {
        return noneChecked;
    }
}
