package com.nordevan.pellaro.event.migration;

/**
 * Posted when there is no chat data to move; the restore screen skips the restore and the login
 * goes on.
 */
public class MigrationNoDataEvent {
}
