package com.nordevan.pellaro.event;

/**
 * A web page asked to play a stream in the native video player.
 */
public class NativeVideoEvent {
    private final String streamUrl;
    private final float aspectRatio;
    private final int videoType;

    public NativeVideoEvent(String streamUrl, float aspectRatio, int videoType) {
        this.streamUrl = streamUrl;
        this.aspectRatio = aspectRatio;
        this.videoType = videoType;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getVideoType() {
        return videoType;
    }
}
