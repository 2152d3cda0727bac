package com.nordevan.pellaro.event.migration;

/**
 * Posted when this phone's chat data was packed for moving to the new phone; the migration screens
 * close.
 */
public class MigrateSuccessEvent {
}
