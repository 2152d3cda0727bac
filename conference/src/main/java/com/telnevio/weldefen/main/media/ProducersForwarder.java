/*
 * Translates the SDK's four producer events for a peer into ProducerEventDispatcher calls: added
 * becomes started, removed becomes stopped, and pause and resume keep their names. Each call looks
 * up the dispatcher at that moment and passes peerId and producerId through unchanged.
 */
package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.listener.ProducersListener;
import com.telnevio.weldefen.main.listener.dispatch.ProducerEventDispatcher;

final class ProducersForwarder implements ProducersListener {

    @Override
    public void onProducerAdded(String peerId, String producerId) {
        ProducerEventDispatcher producersHandler = MediaSessionManager.getInstance().getProducersHandler();
        // The null check skips events once release() has cleared the dispatcher; every method here
        // uses the same guard.
        if (producersHandler != null) {
            producersHandler.notifyProducerStarted(peerId, producerId);
        }
    }

    @Override
    public void onProducerPaused(String peerId, String producerId) {
        ProducerEventDispatcher producersHandler = MediaSessionManager.getInstance().getProducersHandler();
        if (producersHandler != null) {
            producersHandler.notifyProducerPaused(peerId, producerId);
        }
    }

    @Override
    public void onProducerResumed(String peerId, String producerId) {
        ProducerEventDispatcher producersHandler = MediaSessionManager.getInstance().getProducersHandler();
        if (producersHandler != null) {
            producersHandler.notifyProducerResumed(peerId, producerId);
        }
    }

    @Override
    public void onProducerRemoved(String peerId, String producerId) {
        ProducerEventDispatcher producersHandler = MediaSessionManager.getInstance().getProducersHandler();
        // Removal is reported as notifyProducerStopped.
        if (producersHandler != null) {
            producersHandler.notifyProducerStopped(peerId, producerId);
        }
    }
}
