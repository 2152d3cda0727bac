/*
 * Each consumer callback from the SDK fetches the peer event dispatcher from
 * MediaSessionManager.getInstance() again and passes its arguments, unchanged and in the same
 * order, to the matching notify method. ZendaNexFacade.createRoomClient installs a new forwarder
 * on each RoomClient, and the class keeps no state of its own.
 */
package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.listener.ConsumersListener;
import com.telnevio.weldefen.main.listener.dispatch.PeerEventDispatcher;

/**
 * Relays consumer additions and removals to the peer event dispatcher. The WithExtra variants also
 * carry an email and go to separate notify methods. A listener receives either form, depending on
 * which callback the SDK fires.
 */
final class ConsumersForwarder implements ConsumersListener {

    @Override
    public void onConsumerRemoved(String peerId, String consumerId, String mediaType) {
        // The dispatcher is looked up on every event, not cached, because release() nulls this
        // field and the next getInstance() builds a new manager with a new dispatcher.
        PeerEventDispatcher consumersHandler = MediaSessionManager.getInstance().getConsumersHandler();
        // Only release() sets this field to null, so a null here means the manager was already
        // released; the event is then dropped without a log.
        if (consumersHandler != null) {
            consumersHandler.notifyPeerRemoved(peerId, consumerId, mediaType);
        }
    }

    @Override
    public void onConsumerRemovedWithExtra(String peerId, String consumerId, String mediaType, String email) {
        PeerEventDispatcher consumersHandler = MediaSessionManager.getInstance().getConsumersHandler();
        if (consumersHandler != null) {
            consumersHandler.notifyPeerRemovedWithExtra(peerId, consumerId, mediaType, email);
        }
    }

    @Override
    public void onConsumerAdded(String peerId, String consumerId, String mediaType) {
        PeerEventDispatcher consumersHandler = MediaSessionManager.getInstance().getConsumersHandler();
        if (consumersHandler != null) {
            consumersHandler.notifyPeerAdded(peerId, consumerId, mediaType);
        }
    }

    /**
     * The email is passed on as given and is not checked; only the dispatcher is null-checked.
     */
    @Override
    public void onConsumerAddedWithExtra(String peerId, String consumerId, String mediaType, String email) {
        PeerEventDispatcher consumersHandler = MediaSessionManager.getInstance().getConsumersHandler();
        if (consumersHandler != null) {
            consumersHandler.notifyPeerAddedWithExtra(peerId, consumerId, mediaType, email);
        }
    }
    /**
     * Pause and resume also pass on the SDK's originator string as it is, and have no WithExtra
     * form.
     */
    @Override
    public void onConsumerPaused(String peerId, String consumerId, String mediaType, String originator) {
        PeerEventDispatcher consumersHandler = MediaSessionManager.getInstance().getConsumersHandler();
        if (consumersHandler != null) {
            consumersHandler.notifyPeerPaused(peerId, consumerId, mediaType, originator);
        }
    }

    @Override
    public void onConsumerResumed(String peerId, String consumerId, String mediaType, String originator) {
        PeerEventDispatcher consumersHandler = MediaSessionManager.getInstance().getConsumersHandler();
        if (consumersHandler != null) {
            consumersHandler.notifyPeerResumed(peerId, consumerId, mediaType, originator);
        }
    }
}
