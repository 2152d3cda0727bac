package com.zendanex.sdk.listener;

import org.zendanex.droid.lib.RoomEvents;

/** Other peers joining (onPeerAdded(Peer)) and leaving (onPeerRemoved(peerId)). */
public interface PeersListener extends RoomEvents.OnPeers {
}
