package com.nordevan.pellaro.event;

/**
 * The call that a push announced has reached the SIP core: the waiting call screen answers it.
 */
public class EventPushCallIncoming {
}
