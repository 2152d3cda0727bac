/*
 * An empty interface; FrameDropMonitor implements it without gaining any methods.
 */
package com.telnevio.weldefen.main.framedrop;

public interface FrameDropCallback {
}
