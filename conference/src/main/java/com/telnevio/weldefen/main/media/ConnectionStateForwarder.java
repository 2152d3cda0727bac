/*
 * Forwards each room connection-state change from the SDK to the session manager's
 * ConnectionStateDispatcher, fetched fresh on each callback.
 */
package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.listener.ConnectionStateListener;
import com.telnevio.weldefen.main.listener.dispatch.ConnectionStateDispatcher;

final class ConnectionStateForwarder implements ConnectionStateListener{
    @Override
    public void onConnectionStateChanged(ConnectionState connectionState) {
        ConnectionStateDispatcher connectionStateHandler = MediaSessionManager.getInstance().getConnectionStateHandler();
        // Skips the event when release() has already nulled the dispatcher.
        if (connectionStateHandler != null) {
            connectionStateHandler.notifyConnectionState(connectionState);
        }
    }
}
