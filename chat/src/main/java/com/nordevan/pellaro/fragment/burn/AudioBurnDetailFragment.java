/*
 * Shows a voice message that deletes itself after reading, and plays it on a tap. Tapping the play
 * button starts playback through the shared AudioPlayer and a 200 ms progress poller. It also asks
 * the parent screen to pause the destroy countdown, and sends the burn notice once per fragment.
 * Playback ends through completion, error, exception, a second tap, onPause or onDestroy. Each of
 * these ends in stopAudioPlaying, and the player callbacks and the second tap first resume the
 * countdown for incoming messages.
 */
package com.nordevan.pellaro.fragment.burn;

import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.manager.CallStateChecker;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwitchButton;
import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;

/**
 * 描述:语音阅后即焚详情Fragment
 *
 */

public class AudioBurnDetailFragment extends BaseBurnDetailFragment {
    private boolean isStarted = false;

    private Handler progressHandler = new Handler();

    /**
     * The poller re-posts itself every 200 ms whether or not audio is playing, and only moves the
     * bar while AudioPlayer reports playing. It stops only when removeCallbacksAndMessages clears
     * the handler.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (AudioPlayer.isPlaying()) {
                int sec = AudioPlayer.getInstance().getCurrentPosition();
                LogUtils.debug(tag, "runnable sec->" + sec);
                progressBar.setProgress(sec);
            }
            progressHandler.postDelayed(this, 200);
        }
    };
    /**
     * Set after the first play tap, even if sendBurntMsg returned early, so the burn notice is
     * never retried from this fragment.
     */
    private boolean hasSentBurnMsg;
    //UIs
    private SwitchButton playButton;
    private ProgressBar progressBar;
    private TextView durationText;

    /**
     * 初始化消息，并显示出内容到界面
     */
    private void initChatMsg() {
        LogUtils.debug(tag, "initChatMsg");
        if (chatMsg == null) {
            LogUtils.debug(tag, "initChatMsg mChatMsg is null");
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        // With a null message or body, no duration is shown and the progress bar keeps its default
        // max.
        if (body == null) {
            LogUtils.debug(tag, "initChatMsg body is null");
            return;
        }
        int duration = body.getDuration();
        showDuration(duration);
    }

    /**
     * 启动更新进度
     */
    private void startProgressUpdates() {
        LogUtils.debug(tag, "startTime");
        if (progressHandler != null) {
            // All pending callbacks are cleared before posting, so repeated play taps never stack
            // several pollers on one handler.
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler.postDelayed(progressRunnable, 200);
        }
    }

    /**
     * 停止更新进度
     */
    private void stopProgressUpdates() {
        LogUtils.debug(tag, "removeCountDownMessage");
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 播放
     */
    private void play() {
        LogUtils.debug(tag, "play");
        if (chatMsg == null) {
            LogUtils.debug(tag, "play mChatMsg is null");
            return;
        }
        String filePath = chatMsg.getBody().getReplacedFilePath();
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.debug(tag, "play filePath is null");
            return;
        }

        // The poller starts before the player is told to play. For incoming messages, the
        // countdown is paused so the message is not destroyed mid-playback.
        startProgressUpdates();
        if (ChatMsg.isComingMessage(currentUserCode, chatMsg)) {
            pauseCountDown();
        }
        // Checking the button here is what onClick later reads to decide that the next tap means
        // stop.
        playButton.setCheckedState();
        // Completion, error and exception all run the same teardown. The countdown is resumed
        // first, so an incoming message continues toward destruction however playback ends.
        AudioPlayer.getInstance().play(filePath, null, true,
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtils.debug(tag, "play onCompletion");
                    resumeCountDownIfComing();
                    stopAudioPlaying();
                }
            },
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.debug(tag, "play OnErrorListener");
                    resumeCountDownIfComing();
                    stopAudioPlaying();
                    return false;
                }
            },

            new AudioPlayer.ExceptionListener() {
                @Override
                public void onException() {
                    LogUtils.debug(tag, "play ExceptionListener");
                    resumeCountDownIfComing();
                    stopAudioPlaying();
                }
            },

            0

        );
    }

    /**
     * 如果是收到的消息，恢复倒计时
     */
    private void resumeCountDownIfComing() {
        if (ChatMsg.isComingMessage(currentUserCode, chatMsg)) {
            resumeCountDown();
        }
    }

    /**
     * This is the shared teardown for every path out of playback. It clears the poller, unchecks
     * the button, zeroes the bar, then stops and releases the global AudioPlayer.
     */
    private void stopAudioPlaying() {
        LogUtils.debug(tag, "stopAudioPlaying");
        stopProgressUpdates();
        playButton.setUnCheckedState();
        progressBar.setProgress(0);
        AudioPlayer.stopPlaying();
        AudioPlayer.release();
    }

    private void showDuration(int duration) {
        // For example, a duration of 12 gives the label 12'' and a bar max of 12000. Positions
        // from AudioPlayer are therefore read on a scale 1000 times the duration.
        durationText.setText(duration + "''");
        progressBar.setMax(duration * 1000);
    }

    @Override
    protected String getBurnType() {
        return "audio";
    }

    @Override
    protected void initViews() {
        super.initViews();
        addContentView(R.layout.fragment_audio_burn_detail);
        playButton = findView(R.id.btn_play_stop);
        progressBar = findView(R.id.progressbar);
        durationText = findView(R.id.tv_duration);
    }

    @Override
    protected void initData() {
        super.initData();
        initChatMsg();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_play_stop:
                // Playback is refused during a phone call, before any state changes.
                if (CallStateChecker.isInCall(getActivity())) {
                    showToastRes(R.string.please_end_the_current_call);
                    return;
                }
                // getChecked is true after play() checked the button, so despite its name this
                // means audio is playing and the tap should stop it.
                boolean isStopped = playButton.getChecked();
                if (isStopped) {
                    resumeCountDownIfComing();
                    stopAudioPlaying();
                } else {
                    play();
                    if(!hasSentBurnMsg){
                        sendBurntMsg();
                        hasSentBurnMsg=true;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped before the handler is nulled, because stopAudioPlaying still uses
        // the handler to clear the poller.
        stopAudioPlaying();
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen always stops and releases audio. Playback does not resume on return.
        stopAudioPlaying();
    }

    @Override
    public void onResume() {
        super.onResume();
        AudioPlayer.getInstance().onHostResume();
    }
}
