/*
 * Empty event class with no fields; its type alone is the signal.
 */
package com.telnevio.weldefen.main.event;

public class RefreshEvent {
}
