package com.nordevan.pellaro.event.migration;

/**
 * Posted by the migration screens when the user gives up restoring data: they close, and the login
 * screen (which listens to the login event this one extends) logs in again.
 */
public class ContinueLoginEvent extends com.nordevan.pellaro.event.login.ContinueLoginEvent {
}
