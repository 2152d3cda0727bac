/*
 * Empty marker event; it holds no fields and only signals by posting.
 */
package com.nordevan.pellaro.event;

public class EBForceUpdateEvent {
}
