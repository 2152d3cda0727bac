/*
 * A VideoView that fits itself to the video's aspect ratio within the space its parent offers,
 * using dimensions supplied through the two setters. onMeasure stores the size it picks, so
 * onLayout can pin the surface holder to that size.
 */
package com.nordevan.pellaro.view.smallvideo;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.nordevan.pellaro.utils.LogUtils;

/**
 * 类描述：全屏VideoView
 */

public class FullScreenVideoView extends VideoView {
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int measuredWidth = 0;
    private int measuredHeight = 0;


    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only above API level N_MR1 does the surface get a fixed size, taken from the last
        // onMeasure pass.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            getHolder().setFixedSize(measuredWidth, measuredHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Until both video dimensions are known, the view keeps the default sizes from the measure
        // specs.
        if (videoWidth > 0 && videoHeight > 0) {

            // Cross products compare the two ratios without dividing. For a 1920x1080 video in
            // 1080x1920, 1920*1920 exceeds 1080*1080, so height shrinks to 1080*1080/1920 = 607
            // after integer division.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        measuredWidth = width;
        measuredHeight = height;
        setMeasuredDimension(width, height);
    }

    public void setVideoHeight(int videoHeight) {
        LogUtils.log("FullScreenVideoView", "setVideoHeight:videoHeight=" + videoHeight);
        // A zero is ignored, so the earlier value stays in effect.
        if (videoHeight == 0) {
            return;
        }

        this.videoHeight = videoHeight;

    }

    public void setVideoWidth(int videoWidth) {
        LogUtils.log("FullScreenVideoView", "setVideoWidth:videoWidth=" + videoWidth);
        if (videoWidth == 0) {
            return;
        }
        this.videoWidth = videoWidth;

    }


}
