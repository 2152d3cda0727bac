/*
 * Empty class with no fields or methods, so it serves only as a type.
 */
package com.nordevan.pellaro.model.team;

public class TeamInviteMemberData {
}
