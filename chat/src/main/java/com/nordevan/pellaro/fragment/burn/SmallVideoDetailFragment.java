/*
 * Shows a self-destructing short video through VideoPlayerWithLoaderView, without autoplay and
 * without the top operation bar. Player state drives the countdown: playing pauses it, stopping or
 * finishing resumes it. The first start or finish of playback sends the burn notice. When the
 * player's bottom bar shows or hides, the event is relayed over EventBus with the visibility
 * inverted.
 */
package com.nordevan.pellaro.fragment.burn;

import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.event.BottomBarVisibilityEvent;
import com.nordevan.pellaro.smallvideo.VideoPlayerWithLoaderView;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.smallvideo.VideoPlayerView;
import com.ypy.eventbus.EventBus;

/**
 * 描述:小视频阅后即焚详情Fragment
 *
 */

public class SmallVideoDetailFragment extends BaseBurnDetailFragment {
    private VideoPlayerWithLoaderView videoPlayer;
    /**
     * This guards both onPlayingChanged and onVideoEnd, so only the first of them sends the burn
     * notice.
     */
    boolean hasSentBurnMsg = false;

    private void loadVideoData() {
        if (chatMsg == null) {
            LogUtils.debug(tag, "initChatMsg mChatMsg is null");
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        if (body == null) {
            LogUtils.debug(tag, "initChatMsg body is null");
            return;
        }
        videoPlayer.setData(chatMsg);
        // Autoplay is disabled and loadMedia gets false, so nothing plays, and no countdown or
        // burn notice happens, until playback is started in the player.
        videoPlayer.setmIsAutoPlay(false);
        videoPlayer.loadMedia(false);
    }


    @Override
    protected String getBurnType() {
        return "mov";
    }


    @Override
    protected void initViews() {
        super.initViews();
        addContentView(R.layout.fragment_small_video_burn_detail);
        videoPlayer = findView(R.id.id_vp_video_play_with_loader);
        videoPlayer.setCanShowTopOperateBar(false);
    }

    @Override
    protected void initIntentExtras() {
        super.initIntentExtras();
        Bundle bundle = getArguments();
        if (bundle == null) {
            LogUtils.debug(tag,
                "initIntentExtras bundle is null");
            return;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        loadVideoData();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        videoPlayer.setmVideoPlayStateListener(new VideoPlayerView.VideoPlayStateListener() {
            @Override
            public void onPlayingChanged(boolean isPlaying) {
                LogUtils.debug(tag, "playing:isPlaying=" + isPlaying);
                // Pause and resume are posted for incoming and own messages alike, since this
                // listener does not check the message direction.
                if (isPlaying) {
                    pauseCountDown();
                    if(!hasSentBurnMsg){
                        sendBurntMsg();
                        hasSentBurnMsg=true;
                    }
                } else {
                    resumeCountDown();
                }
            }

            @Override
            public void onVideoStart() {
                LogUtils.debug(tag, "downloading!");
            }
            @Override
            public void onVideoEnd() {
                // A finished video resumes the countdown. If playback never reported playing, this
                // still sends the burn notice once.
                LogUtils.debug(tag, "playComplete!");
                resumeCountDown();
                if(!hasSentBurnMsg){
                    sendBurntMsg();
                    hasSentBurnMsg=true;
                }
            }
        });
        videoPlayer.setBottomBarShowOrHideListener(new VideoPlayerView.BottomBarShowOrHideListener() {
            @Override
            public void onBottomBarVisibilityChanged(boolean isBarShow) {
                // The flag is negated, so showing the player's bar posts false and hiding it posts
                // true.
                EventBus.getDefault().post(new BottomBarVisibilityEvent(!isBarShow));
            }
        });
    }

}
