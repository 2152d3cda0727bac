package com.nordevan.pellaro.event.callservice;

/**
 * CallService has stopped: the call is over.
 */
public class ServiceDestroyEvent {
}
