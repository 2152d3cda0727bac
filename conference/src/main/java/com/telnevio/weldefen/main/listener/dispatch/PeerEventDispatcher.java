/*
 * Relays consumer lifecycle events to every registered ConsumersListener, with one notify method
 * per callback. Added and removed each have a variant that also carries an extra string, and
 * paused and resumed carry an originator. Each method loops on the caller's thread in registration
 * order and passes its arguments through unchanged; with no listeners it does nothing.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.zendanex.sdk.listener.ConsumersListener;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.listener.base.ListenerList;

public class PeerEventDispatcher extends ListenerList<ConsumersListener> {

    public PeerEventDispatcher() {

    }

    /**
     * The plain and WithExtra variants reach different callbacks, so a listener sees an add only
     * through the one the caller chose.
     */
    public void notifyPeerAdded(String peerId, String code, String role) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ConsumersListener listener : listeners) {
                listener.onConsumerAdded(peerId, code, role);
            }
        }
    }

    public void notifyPeerAddedWithExtra(String peerId, String code, String role, String extra) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ConsumersListener listener : listeners) {
                listener.onConsumerAddedWithExtra(peerId, code, role, extra);
            }
        }
    }

    /**
     * Removal mirrors addition: notifyPeerRemovedWithExtra is the counterpart of
     * notifyPeerAddedWithExtra.
     */
    public void notifyPeerRemoved(String peerId, String code, String role) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ConsumersListener listener : listeners) {
                listener.onConsumerRemoved(peerId, code, role);
            }
        }
    }

    public void notifyPeerRemovedWithExtra(String peerId, String code, String role, String extra) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ConsumersListener listener : listeners) {
                listener.onConsumerRemovedWithExtra(peerId, code, role, extra);
            }
        }
    }

    /**
     * Calls onConsumerPaused on each listener; originator tells who paused the stream.
     */
    public void notifyPeerPaused(String peerId, String code, String role, String originator) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ConsumersListener listener : listeners) {
                listener.onConsumerPaused(peerId, code, role, originator);
            }
        }
    }

    /**
     * Takes the same originator argument as notifyPeerPaused and hands it to onConsumerResumed.
     */
    public void notifyPeerResumed(String peerId, String code, String role, String originator) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ConsumersListener listener : listeners) {
                listener.onConsumerResumed(peerId, code, role, originator);
            }
        }
    }

}
