package com.nordevan.pellaro.event;

/**
 * A web page asked to close the native video player.
 */
public class CloseNativeVideoPageEvent {
}
