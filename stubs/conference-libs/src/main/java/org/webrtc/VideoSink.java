// Stand-in for the WebRTC library's org.webrtc.VideoSink (the served WebRTC package needs native code).
package org.webrtc;

/** Receives video frames from a track. */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
