// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: a local media producer.
package org.zendanex.droid;

import org.webrtc.VideoTrack;

/**
 * One of this device's sending streams ("audio" or "video"). Its id comes from the signalling
 * server; the stand-in device has no encoder, so a video producer only carries the local track.
 */
public class Producer {
    private final String id;
    private final String kind;
    private final VideoTrack videoTrack;
    private volatile boolean paused;
    private volatile boolean closed;

    public Producer(String id, String kind, boolean paused) {
        this.id = id;
        this.kind = kind;
        this.paused = paused;
        this.videoTrack = "video".equals(kind) ? new VideoTrack("local-" + id) : null;
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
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

    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    @Override
    public String toString() {
        return "Producer{id=" + id + ", kind=" + kind + ", paused=" + paused + ", closed=" + closed + "}";
    }
}
