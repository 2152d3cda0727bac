package com.nordevan.pellaro.event;

/**
 * Posted by a burn detail page when its bottom bar ("tap to view") should be shown or hidden.
 */
public class BottomBarVisibilityEvent {

    private boolean viewable;

    public BottomBarVisibilityEvent(boolean viewable) {
        this.viewable = viewable;
    }

    public boolean isViewable() {
        return viewable;
    }
}
