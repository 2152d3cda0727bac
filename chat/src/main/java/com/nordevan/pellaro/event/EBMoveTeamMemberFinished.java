package com.nordevan.pellaro.event;

/**
 * Members were moved to another department.
 */
public class EBMoveTeamMemberFinished {
}
