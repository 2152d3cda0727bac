package com.nordevan.pellaro.event;

/**
 * Turns the "invite friend" entry of the contacts tab on or off.
 */
public class EBInviteFriendToggle {

    public boolean enabled;

    public EBInviteFriendToggle(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
