package com.nordevan.pellaro.event;

/**
 * A team was disbanded: its pages close.
 */
public class DisbandTeamEvent {

    public String teamId;

    public DisbandTeamEvent(String teamId) {
        this.teamId = teamId;
    }
}
