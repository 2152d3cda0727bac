package com.zendanex.sdk.listener;

import org.zendanex.droid.lib.RoomEvents;

/**
 * What RoomClient.setConsumersChangedListener takes: onConsumerAdded/Removed(peerId, consumerId,
 * kind) and onConsumerPaused/Resumed(peerId, consumerId, kind, originator).
 */
public interface ConsumersChangedListener extends RoomEvents.OnConsumers {
}
