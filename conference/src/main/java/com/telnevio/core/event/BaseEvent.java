package com.telnevio.core.event;

/**
 * Base type of the app's EventBus events; bottom sheets subscribe to it.
 */
public class BaseEvent {
}
