/*
 * Data-free event: posting an instance signals only by its type.
 */
package com.nordevan.pellaro.event;

public class ChangeTeamOwnerEvent {
}
