/*
 * Carries no data; posting this type is the whole signal.
 */
package com.nordevan.pellaro.event;

public class RefreshTeamDataEvent {
}
