package com.zendanex.sdk.listener;

import org.zendanex.droid.lib.RoomEvents;

/**
 * Connection state of the room client (nested ConnectionState: NEW, CONNECTING, CONNECTED,
 * DISCONNECTED, FAILURE, CLOSED).
 */
public interface ConnectionStateListener extends RoomEvents.OnConnectionState {
}
