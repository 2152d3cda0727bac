/*
 * Standard video player that uses a separate layout and its own start-button images while
 * fullscreen, and falls back to the parent's behaviour otherwise.
 */
package com.example.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class LandLayoutVideo extends StandardGSYVideoPlayer {

    public LandLayoutVideo(Context context) {
        super(context);
    }

    public LandLayoutVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //重载这个函数，主要是为了改变res的布局
    @Override
    public int getLayoutId() {
        // The fullscreen flag is read on each call, so the layout chosen depends on the mode at
        // the moment the parent asks for it.
        if (mIfCurrentIsFullscreen) {
            return R.layout.sample_video_land;
        }
        return R.layout.sample_video_normal;
    }

    /**
     * 这里是重载全屏图标的显示方法
     */
    @Override
    protected void updateStartImage() {
        if (mIfCurrentIsFullscreen) {
            // The parent's update is bypassed only in fullscreen. The pause selector is shown when
            // mCurrentState equals 2 and the play selector for any other state, and a start button
            // that is not an ImageView is left unchanged.
            if (mStartButton instanceof ImageView) ((ImageView) mStartButton).setImageResource(mCurrentState == 2 ? R.drawable.video_click_pause_selector : R.drawable.video_click_play_selector);
        } else {
            super.updateStartImage();
        }
    }
}
