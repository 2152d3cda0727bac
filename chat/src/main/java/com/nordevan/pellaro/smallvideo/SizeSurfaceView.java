/*
 * Measures a SurfaceView so that, when custom sizing is on, it keeps the video's aspect ratio and
 * grows on one axis until it fills the space the parent offers, letting the other side overflow.
 * With custom sizing off it measures like a plain SurfaceView. setUserSize and setVideoDimension
 * only store values, which take effect on the next measure pass.
 */
package com.nordevan.pellaro.smallvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

/**
 * 可配置SurfaceView视图大小，按视频宽高比调整最终视图显示大小
 */
public class SizeSurfaceView extends SurfaceView {
    private boolean userSize = false;//用户配置大小
    private int videoWidth;//视频宽
    private int videoHeight;//视频高
    private int measuredWidth;//最终显示宽
    private int measuredHeight;//最终显示高

    public SizeSurfaceView(Context context) {
        this(context, null);
    }

    public SizeSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizeSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private void computeMeasuredSize(int widthSpec, int heightSpec) {
        // These defaults are used only while either video dimension is zero or unknown.
        int width = View.getDefaultSize(videoWidth, widthSpec);
        int height = View.getDefaultSize(videoHeight, heightSpec);
        if (videoWidth > 0 && videoHeight > 0) {

            width = View.MeasureSpec.getSize(widthSpec);
            height = View.MeasureSpec.getSize(heightSpec);

            float specAspectRatio = (float) width / (float) height;
            float displayAspectRatio = (float) videoWidth / (float) videoHeight;
            // Example: a 1080x1920 spec (ratio 0.5625) with a 1280x720 video (ratio 1.778) keeps
            // height 1920 and sets width to 1920*1.778, which is 3413. A 720x1280 video has the
            // same ratio as the spec, so the flag is false and height becomes 1080/0.5625, which
            // is 1920.
            boolean widthLargerFlag = displayAspectRatio > specAspectRatio;
            //保持视频比例，放大一边以铺满视图
            if (widthLargerFlag) {
                width = (int) ((float) height * displayAspectRatio);
            } else {
                height = (int) ((float) width / displayAspectRatio);
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        if (userSize) {
            computeMeasuredSize(widthSpec, heightSpec);
            setMeasuredDimension(measuredWidth, measuredHeight);
            // The NewApi suppression above covers this camera-distance call.
            setCameraDistance(0.5f);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }
    }

    public void setUserSize(final boolean userSize) {
        this.userSize = userSize;
    }

    public void setVideoDimension(final int videoWidth, final int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

}
