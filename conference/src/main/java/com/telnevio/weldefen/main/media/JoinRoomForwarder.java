/*
 * Handles a successful room join: it publishes the local peer to the manager's
 * LocalPeerDispatcher, then registers that peer's id with the participant session.
 */
package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.listener.MessageListener;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.listener.dispatch.LocalPeerDispatcher;

import org.zendanex.droid.lib.model.Me;

final class JoinRoomForwarder implements MessageListener {


    @Override
    public void onJoinSuccess(Me me) {
        // A null peer is logged and nothing else happens.
        if (me == null) {
            Logger.error("ZendaNexEngine", "onJoinSuccess me is null>error!");
            return;
        }
        LocalPeerDispatcher joinRoomHandler = MediaSessionManager.getInstance().getJoinRoomHandler();
        if (joinRoomHandler != null) {
            joinRoomHandler.notifyLocalPeerChanged(me);
        }
        // getSession() creates the participant session if none exists yet.
        MediaSessionManager.getInstance().getSession().addPeer(me.getId());
    }
}
