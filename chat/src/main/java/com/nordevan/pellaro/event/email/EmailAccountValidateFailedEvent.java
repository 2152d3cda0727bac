package com.nordevan.pellaro.event.email;

/** The selected mail account was refused by its server. */
public class EmailAccountValidateFailedEvent {
}
