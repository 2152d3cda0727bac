package com.zendanex.sdk.listener;

import org.zendanex.droid.lib.model.Me;

/**
 * Join/local-peer listener: onJoinSuccess(Me) comes from the room client, onMeUpdated(Me) from
 * the app's local-peer dispatcher.
 */
public interface MessageListener extends JoinRoomListener {
    default void onMeUpdated(Me me) {
    }
}
