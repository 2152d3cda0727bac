package com.zendanex.sdk.listener;

import org.zendanex.droid.lib.RoomEvents;

/**
 * What RoomClient.setJoinRoomListener takes: onJoinSuccess(Me). MessageListener is the same type
 * with the app-side local peer update.
 */
public interface JoinRoomListener extends RoomEvents.OnJoinRoom {
}
