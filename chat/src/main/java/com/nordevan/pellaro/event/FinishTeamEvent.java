package com.nordevan.pellaro.event;

/**
 * An invitation flow ended: the add-member page closes.
 */
public class FinishTeamEvent {
}
