// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: a receiving stream.
package org.zendanex.droid;

import org.webrtc.VideoTrack;

/**
 * This device's receiving end of another peer's producer. It is paused either here (the app
 * paused it) or at its source (the producing peer paused its producer).
 */
public class Consumer {
    private final String id;
    private final String producerId;
    private final String peerId;
    private final String kind;
    private final VideoTrack videoTrack;
    private volatile boolean localPaused;
    private volatile boolean remotePaused;
    private volatile boolean closed;

    public Consumer(String id, String producerId, String peerId, String kind, boolean remotePaused) {
        this.id = id;
        this.producerId = producerId;
        this.peerId = peerId;
        this.kind = kind;
        this.remotePaused = remotePaused;
        this.videoTrack = "video".equals(kind) ? new VideoTrack("remote-" + id) : null;
    }

    public String getId() {
        return id;
    }

    public String getProducerId() {
        return producerId;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getKind() {
        return kind;
    }

    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    public boolean isLocallyPaused() {
        return localPaused;
    }

    public void setLocallyPaused(boolean paused) {
        this.localPaused = paused;
    }

    public boolean isRemotelyPaused() {
        return remotePaused;
    }

    public void setRemotelyPaused(boolean paused) {
        this.remotePaused = paused;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        if (videoTrack != null) {
            videoTrack.dispose();
        }
    }

    @Override
    public String toString() {
        return "Consumer{id=" + id + ", peerId=" + peerId + ", kind=" + kind + ", localPaused=" + localPaused
                + ", remotePaused=" + remotePaused + "}";
    }
}
