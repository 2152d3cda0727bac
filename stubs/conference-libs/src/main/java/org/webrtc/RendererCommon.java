// Stand-in for the WebRTC library's org.webrtc.RendererCommon (the served WebRTC package needs native code).
package org.webrtc;

/** Shared renderer types. */
public class RendererCommon {

    /** How a frame is fitted into the view. */
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    /** Renderer events: first frame and resolution changes. */
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
