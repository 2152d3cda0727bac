package com.example.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The web page's native video player: the standard player with switches for the drag preview and
 * the bottom progress bar.
 */
public class PreViewGSYVideoPlayer extends StandardGSYVideoPlayer {

    private boolean openPreView = true;

    public PreViewGSYVideoPlayer(Context context) {
        super(context);
    }

    public PreViewGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether dragging the progress shows a preview frame. */
    public void setOpenPreView(boolean openPreView) {
        this.openPreView = openPreView;
    }

    public void setProgressBarVisible(boolean visible) {
        setBottomProgressBarVisible(visible);
    }
}
