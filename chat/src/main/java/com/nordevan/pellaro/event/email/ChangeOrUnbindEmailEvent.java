package com.nordevan.pellaro.event.email;

/** The mailbox was changed or unbound: mailbox pages close. */
public class ChangeOrUnbindEmailEvent {
}
