/*
 * Forwards each connection state change to every registered ConnectionStateListener, synchronously
 * on the caller's thread in the order listeners were added; with no listeners the call does
 * nothing.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.zendanex.sdk.listener.ConnectionStateListener;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.listener.base.ListenerList;

public class ConnectionStateDispatcher extends ListenerList<ConnectionStateListener> {

    public ConnectionStateDispatcher() {

    }

    public void notifyConnectionState(ConnectionStateListener.ConnectionState state) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ConnectionStateListener listener : listeners) {
                listener.onConnectionStateChanged(state);
            }
        }
    }

}
