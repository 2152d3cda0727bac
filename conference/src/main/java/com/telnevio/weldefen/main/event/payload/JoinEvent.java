/*
 * Field-less event class; its type alone is the message.
 */
package com.telnevio.weldefen.main.event.payload;

public class JoinEvent {
}
