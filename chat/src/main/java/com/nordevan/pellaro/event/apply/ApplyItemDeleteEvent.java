package com.nordevan.pellaro.event.apply;

import com.nordevan.pellaro.database.dao.domain.Invite;

/**
 * A request (friend, company or group) that no longer exists on the server: the request list drops it.
 */
public class ApplyItemDeleteEvent {

    private Invite invite;

    public ApplyItemDeleteEvent(Invite invite) {
        this.invite = invite;
    }

    public Invite getInvite() {
        return invite;
    }
}
