package com.nordevan.pellaro.event;

/**
 * Posted every second once an outgoing call has rung for 20 s without an answer: the call screens
 * show the "the other side may be busy" notice.
 */
public class BusyEvent {
}
