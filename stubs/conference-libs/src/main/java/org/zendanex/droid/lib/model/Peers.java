// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: the peers store.
package org.zendanex.droid.lib.model;

import org.zendanex.droid.lib.RoomEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The other peers of the room by id; each change goes to the listener. */
public class Peers {
    private final Map<String, Peer> peers = new ConcurrentHashMap<>();
    private RoomEvents.OnPeers listener;

    public void setPeersChangedListener(RoomEvents.OnPeers listener) {
        this.listener = listener;
    }

    public void addPeer(Peer peer) {
        peers.put(peer.getId(), peer);
        if (listener != null) {
            listener.onPeerAdded(peer);
        }
    }

    public Peer removePeer(String peerId) {
        Peer peer = peers.remove(peerId);
        if (peer != null && listener != null) {
            listener.onPeerRemoved(peerId);
        }
        return peer;
    }

    public Peer getPeer(String peerId) {
        return peerId == null ? null : peers.get(peerId);
    }

    public void clear() {
        peers.clear();
    }
}
