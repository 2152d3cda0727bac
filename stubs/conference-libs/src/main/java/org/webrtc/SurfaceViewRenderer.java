// Stand-in for the WebRTC library's org.webrtc.SurfaceViewRenderer (the served WebRTC package needs native code).
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView that takes frames as a VideoSink. The stand-in draws nothing; it keeps the frame
 * size, the mirror and scaling settings, and tells the renderer events about the first frame and
 * each change of resolution.
 */
public class SurfaceViewRenderer extends SurfaceView implements SurfaceHolder.Callback, VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;
    private boolean initialized;
    private boolean firstFrameRendered;
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        this.initialized = true;
        this.firstFrameRendered = false;
        this.rotatedFrameWidth = 0;
        this.rotatedFrameHeight = 0;
    }

    public void release() {
        initialized = false;
        rendererEvents = null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setFpsReduction(float fps) {
    }

    public void pauseVideo() {
    }

    /** Forgets the last frame, so the next one counts as a first frame again. */
    public void clearImage() {
        firstFrameRendered = false;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized || frame == null) {
            return;
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (rendererEvents != null) {
                rendererEvents.onFirstFrameRendered();
            }
        }
        int width = frame.getRotatedWidth();
        int height = frame.getRotatedHeight();
        if (width != rotatedFrameWidth || height != rotatedFrameHeight || frame.getRotation() != frameRotation) {
            rotatedFrameWidth = width;
            rotatedFrameHeight = height;
            frameRotation = frame.getRotation();
            onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
        }
    }

    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        if (rendererEvents != null) {
            rendererEvents.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
