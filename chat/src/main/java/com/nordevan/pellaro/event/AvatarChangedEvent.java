package com.nordevan.pellaro.event;

/**
 * A department's logo (or a member's data) changed: the member list pages fetch again (refresh, or load more when
 * loadMore is set).
 */
public class AvatarChangedEvent {

    public boolean loadMore;

    public AvatarChangedEvent() {
    }

    public AvatarChangedEvent(boolean loadMore) {
        this.loadMore = loadMore;
    }
}
