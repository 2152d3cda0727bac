package com.telnevio.weldefen.main.listener.base;

/**
 * Marker interface for classes that hold listener objects.
 */
public interface ListenerHolder<T> {
}
