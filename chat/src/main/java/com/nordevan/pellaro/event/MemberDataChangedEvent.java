package com.nordevan.pellaro.event;

/**
 * The selection of team members changed: selection lists redraw.
 */
public class MemberDataChangedEvent {
}
