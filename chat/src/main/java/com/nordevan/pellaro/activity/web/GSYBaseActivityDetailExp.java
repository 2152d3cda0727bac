package com.nordevan.pellaro.activity.web;

import android.content.res.Configuration;

import com.nordevan.pellaro.activity.BaseActivity;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * A page of the app with a video player in it (a detail page): the subclass names its player and
 * the player's options; this class sets the player up, follows the screen's rotation and pauses,
 * resumes and releases the player with the page.
 */
public abstract class GSYBaseActivityDetailExp extends BaseActivity {

    protected boolean isPlay;
    protected boolean isPause;
    protected OrientationUtils orientationUtils;

    public abstract GSYBaseVideoPlayer getGSYVideoPlayer();

    public abstract GSYVideoOptionBuilder getGSYVideoOptionBuilder();

    /** The full-screen button was clicked. */
    public abstract void clickForFullScreen();

    /** Whether the player turns to landscape on its own when the device turns. */
    public boolean getDetailOrientationRotateAuto() {
        return true;
    }

    /** Sets the player up from the subclass's options and follows the screen's rotation. */
    public void initVideoBuilderMode() {
        initVideo();
        GSYVideoOptionBuilder builder = getGSYVideoOptionBuilder();
        GSYBaseVideoPlayer player = getGSYVideoPlayer();
        if (builder != null && player != null) {
            builder.build(player);
        }
        isPlay = true;
    }

    public void initVideo() {
        GSYBaseVideoPlayer player = getGSYVideoPlayer();
        if (player == null) {
            return;
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
        orientationUtils = new OrientationUtils(this, player);
        orientationUtils.setEnable(getDetailOrientationRotateAuto());
        orientationUtils.setRotateWithSystem(getDetailOrientationRotateAuto());
    }

    @Override
    public void onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GSYBaseVideoPlayer player = getGSYVideoPlayer();
        if (player != null && isPlay) {
            player.getCurrentPlayer().onVideoPause();
        }
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYBaseVideoPlayer player = getGSYVideoPlayer();
        if (player != null && isPlay && isPause) {
            player.getCurrentPlayer().onVideoResume();
        }
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYBaseVideoPlayer player = getGSYVideoPlayer();
        if (player != null && isPlay) {
            player.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GSYBaseVideoPlayer player = getGSYVideoPlayer();
        if (player != null && isPlay && !isPause && orientationUtils != null && orientationUtils.isEnable()) {
            player.setIfCurrentIsFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }
}
