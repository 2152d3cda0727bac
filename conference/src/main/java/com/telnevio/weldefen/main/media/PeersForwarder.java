/*
 * Keeps the participant session's peer list in step with the room by adding and removing peer ids
 * as the SDK reports peers.
 */
package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.listener.PeersListener;
import com.telnevio.core.utils.Logger;

import org.zendanex.droid.lib.model.Peer;

final class PeersForwarder implements PeersListener {

    @Override
    public void onPeerRemoved(String peerId) {
        MediaSessionManager.getInstance().getSession().removePeer(peerId);
    }

    @Override
    public void onPeerAdded(Peer peer) {
        // A null peer is logged and not added.
        if (peer == null) {
            Logger.error("ZendaNexEngine", "addPeer peer is null>error!");
            return;
        }
        MediaSessionManager.getInstance().getSession().addPeer(peer.getId());
    }
}
