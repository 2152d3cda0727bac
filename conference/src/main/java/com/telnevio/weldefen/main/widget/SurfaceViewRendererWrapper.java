/*
 * WebRTC surface renderer that records which participant's video track feeds it and can count
 * rendered frames. attachTrack resolves a track by participant code, moves this renderer from any
 * previous track to the new one and stores the code and track as view tags, which later calls read
 * to detect repeats. onFrame forwards each frame to the base renderer and, while statistics are
 * on, records the latest buffer size and a running frame count. Optional buffer-size checking
 * clears the image when the surface changes and marks that change until the next resolution
 * change.
 */
package com.telnevio.weldefen.main.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.ids.SurfaceViewTags;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.data.account.AccountMemory;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoTrack;

public class SurfaceViewRendererWrapper extends SurfaceViewRenderer {
    /**
     * While set, surfaceChanged clears the image and raises surfaceSizeChanged, which
     * onFrameResolutionChanged lowers again.
     */
    private boolean needCheckBufferSize = false;
    private boolean surfaceSizeChanged = false;
    private boolean statisticFrames = false;

    private int frameHeight;
    private int frameWidth;
    private int framesRendered;

    public SurfaceViewRendererWrapper(Context context) {
        super(context);
    }

    public SurfaceViewRendererWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only the attribute constructor sets aspect-fit scaling; the single-argument one keeps
        // whatever the base class uses.
        setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    /**
     * The local user's code maps to the track of the outgoing video producer; any other code maps
     * to the track of that participant's consumer.
     */
    private VideoTrack findVideoTrack(String code) {
        if (AccountMemory.getInstance().isCurrentCode(code)) {
            return ZendaNexFacade.getVideoTrackForProducer(ZendaNexFacade.getVideoProducer());
        } else {
            return ZendaNexFacade.getVideoTrackForConsumer(ZendaNexFacade.getConsumerWrapperByCode(code));
        }
    }

    public void clearTags() {
        setSurfaceViewRendererTagCode(null);
        setSurfaceViewRendererTagVideoTrack(null);
    }

    public boolean attachTrack(String code) {
        Logger.debug("SurfaceViewRendererWrap", "addSink code=" + code);
        if (TextUtils.isEmpty(code)) {
            Logger.error("SurfaceViewRendererWrap", "addSink() code is null>error!");
            return false;
        }

        VideoTrack itemVideoTrack = findVideoTrack(code);
        VideoTrack managerVideoTrack = getSurfaceViewRendererTagVideoTrack();

        if (itemVideoTrack == null) {
            return false;
        }
        // Attaching the track already shown reports false and changes nothing, so a repeated call
        // does not add this renderer as a sink twice.
        if (itemVideoTrack == managerVideoTrack) {
            return false;
        }
        // Detaching from the previous track first keeps a single track feeding this renderer at a
        // time.
        if (managerVideoTrack != null) {
            managerVideoTrack.removeSink(this);
        }

        itemVideoTrack.addSink(this);
        // Only local video follows the front camera for mirroring; remote video is never mirrored.
        if (AccountMemory.getInstance().isCurrentCode(code)) {
            setMirror(MediaSessionManager.getInstance().isFrontCamera());
        } else {
            setMirror(false);
        }

        // Tags are written only after a successful attach, so they describe the track just
        // attached.
        setSurfaceViewRendererTagCode(code);
        setSurfaceViewRendererTagVideoTrack(itemVideoTrack);

        return true;
    }

    public boolean isStatisticFrames() { return statisticFrames; }

    public void resetFramesRendered() {
        framesRendered = 0;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFramesRendered() { return framesRendered; }

    public String getSurfaceViewRendererTagCode() {
        Object tagObj = getTag(SurfaceViewTags.codeTag);
        // Returns null when the tag is absent or holds something other than a String.
        return tagObj != null && tagObj instanceof String ? (String)tagObj : null;
    }

    public VideoTrack getSurfaceViewRendererTagVideoTrack() {
        Logger.debug("SurfaceViewRendererWrap", "getSurfaceViewRendererTagVideoTrack");

        Object tagObj = getTag(SurfaceViewTags.videoTrackTag);
        return tagObj != null && tagObj instanceof VideoTrack ? (VideoTrack)tagObj : null;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (needCheckBufferSize && surfaceSizeChanged){
            // The buffer size is not compared against the surface size here.
        }
        super.onFrame(frame);

        // Width and height reflect the most recent frame only; the counter keeps growing until
        // resetFramesRendered or setIfStatisticFrames with reset true.
        if (statisticFrames) {
            VideoFrame.Buffer frameBuffer = frame.getBuffer();
            if (frameBuffer != null) {
                frameWidth = frameBuffer.getWidth();
                frameHeight = frameBuffer.getHeight();
            }
            framesRendered++;
        }
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        super.onFrameResolutionChanged(videoWidth, videoHeight, rotation);

        if (needCheckBufferSize) {
            surfaceSizeChanged = false;
        }
    }

    /**
     * Passing reset true zeroes the frame count, e.g. before a new measuring window; the stored
     * width and height are left as they were.
     */
    public void setIfStatisticFrames(boolean flag, boolean reset) {
        statisticFrames = flag;
        if (reset) {
            resetFramesRendered();
        }
    }

    public void setNeedCheckBufferSizeMatchSurfaceViewSize(boolean flag) {
        needCheckBufferSize = flag;
    }

    public void setSurfaceViewRendererTagCode(String code) {
        setTag(SurfaceViewTags.codeTag, code);
    }

    public void setSurfaceViewRendererTagVideoTrack(VideoTrack track) {
        setTag(SurfaceViewTags.videoTrackTag, track);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);

        if (needCheckBufferSize) {
            /* 需要比较BufferSize和SurfaceSize */
            clearImage();// 重置图像->清空帧数据

            surfaceSizeChanged = true;
        }
    }
}
