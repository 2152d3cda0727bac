package com.telnevio.weldefen.main.listener.dispatch;

import com.zendanex.sdk.listener.ConsumersListener;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.listener.base.ListenerList;

/**
 * Forwards peer add and remove events to ConsumersListener instances.
 */
public class PeerEventDispatcher extends ListenerList<ConsumersListener> {

    public PeerEventDispatcher() {

    }

    /**
     * Calls onPeerAdded on each listener in the order they were added; skipped when none are
     * registered.
     */
    public void notifyPeerAdded(String peerId, String code, String role) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ConsumersListener listener : listeners) {
                listener.onPeerAdded(peerId, code, role);
            }
        }
    }

    /**
     * Calls only onPeerAddedWithExtra; the plain variant is not called as well.
     */
    public void notifyPeerAddedWithExtra(String peerId, String code, String role, String extra) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ConsumersListener listener : listeners) {
                listener.onPeerAddedWithExtra(peerId, code, role, extra);
            }
        }
    }

    /**
     * Calls onPeerRemoved on each listener in the order they were added.
     */
    public void notifyPeerRemoved(String peerId, String code, String role) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ConsumersListener listener : listeners) {
                listener.onPeerRemoved(peerId, code, role);
            }
        }
    }

    /**
     * Calls only onPeerRemovedWithExtra; the plain variant is not called as well.
     */
    public void notifyPeerRemovedWithExtra(String peerId, String code, String role, String extra) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ConsumersListener listener : listeners) {
                listener.onPeerRemovedWithExtra(peerId, code, role, extra);
            }
        }
    }

}
