/*
 * Carries a Linphone registration state and an optional text message that explains it.
 */
package com.nordevan.pellaro.event;

import org.linphone.core.LinphoneCore;

/**
 * SIP registration state changed.
 */
public class RegistrationEvent {

    public LinphoneCore.RegistrationState state;
    public String message;

    /**
     * With this constructor message stays null, so readers of getMessage must allow null.
     */
    public RegistrationEvent(LinphoneCore.RegistrationState state) {
        this.state = state;
    }

    public RegistrationEvent(LinphoneCore.RegistrationState state, String message) {
        this.state = state;
        this.message = message;
    }

    public LinphoneCore.RegistrationState getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

}
