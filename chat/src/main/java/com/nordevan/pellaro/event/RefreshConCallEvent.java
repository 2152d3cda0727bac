package com.nordevan.pellaro.event;

/**
 * The running group meetings changed: the meeting list reloads.
 */
public class RefreshConCallEvent {
}
