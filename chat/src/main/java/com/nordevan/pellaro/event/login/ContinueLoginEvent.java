package com.nordevan.pellaro.event.login;

/**
 * Posted when a login that was held up (e.g. by the data-migration screens) may go on; the login
 * screen then logs in again with the account and password still on screen.
 */
public class ContinueLoginEvent {
}
