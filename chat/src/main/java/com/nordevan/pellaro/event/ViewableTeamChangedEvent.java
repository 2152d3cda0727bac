package com.nordevan.pellaro.event;

/**
 * A viewable-team check changed: the other viewer pages redraw.
 */
public class ViewableTeamChangedEvent {
}
