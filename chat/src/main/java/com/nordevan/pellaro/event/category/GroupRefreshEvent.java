package com.nordevan.pellaro.event.category;

/**
 * Posted when the group list (categories and their groups) must be reloaded; type 1 = reload from the server.
 * It is a {@link com.nordevan.pellaro.event.GroupRefreshEvent} without a group id, so the group list screens that
 * subscribe to that event reload, while the screens of one group ignore it.
 */
public class GroupRefreshEvent extends com.nordevan.pellaro.event.GroupRefreshEvent {

    private int type;

    public GroupRefreshEvent(int type) {
        super(null, null, 0);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
