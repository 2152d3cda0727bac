package com.nordevan.pellaro.event;

/**
 * A team's data (admins, settings) changed: its info pages load it again.
 */
public class RefreshTeamEvent {
}
