package com.nordevan.pellaro.event;

/**
 * A member list refresh ended (pull-to-refresh views stop).
 */
public class EBRefreshTeamMemberFinished {
}
