package com.nordevan.pellaro.event;

/** Asks the mailbox page to open the mailbox validation. */
public class GotoEmailBoxValidateEvent {
}
