// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: the engine's callbacks.
package org.zendanex.droid.lib;

import org.json.JSONObject;
import org.zendanex.droid.lib.model.Me;
import org.zendanex.droid.lib.model.Notify;
import org.zendanex.droid.lib.model.Peer;

/**
 * The callbacks RoomClient fires, one interface per RoomClient setter. The SDK's own listener
 * types (com.zendanex.sdk.listener) extend these. Every method has an empty default, so a
 * listener overrides only the events it wants. RoomClient calls them on the main thread.
 */
public final class RoomEvents {

    private RoomEvents() {
    }

    /** setConnectionStateListener */
    public interface OnConnectionState {
        enum ConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILURE, CLOSED }

        default void onConnectionStateChanged(ConnectionState connectionState) {
        }
    }

    /** setJoinRoomListener */
    public interface OnJoinRoom {
        default void onJoinSuccess(Me me) {
        }
    }

    /** setCameraInProgressListener */
    public interface OnCameraInProgress {
        default void onCameraInProgress(boolean inProgress) {
        }
    }

    /** setNotifyListener */
    public interface OnNotify {
        default void onNotify(Notify notify) {
        }
    }

    /** setProducersChangedListener: this device's own producers. */
    public interface OnProducers {
        default void onProducerAdded(String producerId, String kind) {
        }

        default void onProducerRemoved(String producerId, String kind) {
        }

        default void onProducerPaused(String producerId, String kind) {
        }

        default void onProducerResumed(String producerId, String kind) {
        }
    }

    /** setPeersChangedListener */
    public interface OnPeers {
        default void onPeerAdded(Peer peer) {
        }

        default void onPeerRemoved(String peerId) {
        }
    }

    /** setMediaCapabilitiesCallback */
    public interface OnMediaCapabilities {
        default void onMuteChanged(boolean muted) {
        }

        default void onPauseChanged(boolean paused) {
        }

        default void onCanSendMic(boolean canSendMic) {
        }

        default void onCanSendCam(boolean canSendCam) {
        }
    }

    /** setConsumersChangedListener: consumers of other peers' producers. */
    public interface OnConsumers {
        default void onConsumerAdded(String peerId, String consumerId, String kind) {
        }

        default void onConsumerRemoved(String peerId, String consumerId, String kind) {
        }

        /** originator: "local" when this app paused it, "remote" when its producer was paused. */
        default void onConsumerPaused(String peerId, String consumerId, String kind, String originator) {
        }

        default void onConsumerResumed(String peerId, String consumerId, String kind, String originator) {
        }
    }

    /** setCmdNotificationListener: a relayed "cmd" event's data ({"sid","rid","room","ext"}). */
    public interface OnCmdNotification {
        default void onCmdNotification(JSONObject data) {
        }
    }
}
