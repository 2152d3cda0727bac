/*
 * Field-less event class whose type alone carries the meaning.
 */
package com.telnevio.weldefen.main.event;

public class SyncEvent {
}
