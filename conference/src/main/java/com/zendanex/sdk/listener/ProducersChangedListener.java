package com.zendanex.sdk.listener;

import org.zendanex.droid.lib.RoomEvents;

/**
 * What RoomClient.setProducersChangedListener takes: onProducerAdded/Removed/Paused/Resumed
 * (producerId, kind) for this device's own producers.
 */
public interface ProducersChangedListener extends RoomEvents.OnProducers {
}
