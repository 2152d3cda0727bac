/*
 * Relays producer start, stop, pause and resume notices to the ProducersListener instances held in
 * the inherited listeners list. Each notify method passes id and type through unchanged. Start and
 * stop map to the added and removed callbacks.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.zendanex.sdk.listener.ProducersListener;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.listener.base.ListenerList;

/**
 * Forwards producer lifecycle events, each carrying an id and a type.
 */
public class ProducerEventDispatcher extends ListenerList<ProducersListener> {

    public ProducerEventDispatcher() {

    }

    /**
     * Each notify method calls exactly one matching callback on every listener, in the order they
     * were added.
     */
    public void notifyProducerStarted(String id, String type) {
        // When no listener is registered the loop is skipped, so a notice sent at that point is
        // dropped, not held for later.
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ProducersListener listener : listeners) {
                listener.onProducerAdded(id, type);
            }
        }
    }

    public void notifyProducerStopped(String id, String type) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ProducersListener listener : listeners) {
                // A stopped producer reaches listeners as a removal.
                listener.onProducerRemoved(id, type);
            }
        }
    }

    public void notifyProducerPaused(String id, String type) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ProducersListener listener : listeners) {
                listener.onProducerPaused(id, type);
            }
        }
    }

    public void notifyProducerResumed(String id, String type) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ProducersListener listener : listeners) {
                listener.onProducerResumed(id, type);
            }
        }
    }

}
