package com.nordevan.pellaro.event;

/**
 * A new user was invited: the e-mail input page closes.
 */
public class InviteFinishedEvent {
}
