/*
 * A composite audio player control made of a play/pause button, a seek bar, a loading spinner and
 * played/total time labels, driven by state pushed in from outside rather than by a player it
 * owns. Callers pass a map to sendPlayInfo, which posts it through messageHandler to
 * updatePlayInfo; that updates the labels, the seek bar and the button, and starts or stops a
 * one-second Timer. The Timer polls AudioPlayer's position and posts it back through the same
 * handler. Button taps and seek gestures only call PlayStateListener, and onDestroy cancels the
 * timer, drops the listener and releases AudioPlayer.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RichAudioCombinationView extends RelativeLayout implements View.OnClickListener {

    /** 播放状态：刚初始化。 */
    private final static int PLAY_STATE_INIT = 0;

    /** 播放状态：播放结束。 */
    private final static int PLAY_STATE_PREPAIRED_PAUSE = 1;

    /** 播放状态：播放中。 */
    private final static int PLAY_STATE_PLAYING = 2;

    /** 播放状态：播放准备中。 */
    private final static int PLAY_STATE_PLAYING_BUFFERING = 3;

    /**
     * Message type for an Integer position posted by the progress timer.
     */
    private final static int MSG_WHAT_REFRESH_TIMER = 0;

    /**
     * Message type for a play-info Map posted by sendPlayInfo.
     */
    private final static int MSG_WHAT_REFRESH_PLAY_INFO = 1;

    private PlayStateListener playStateListener;

    /**
     * Last state applied by updatePlayInfo, including values outside the four constants; onClick
     * reads it to choose play or pause, and onDestroy resets it to INIT.
     */
    private int playState = PLAY_STATE_INIT;

    /**
     * -1 means no icon was chosen, so updatePlayInfo leaves the button background alone; only
     * applyTagStyle sets a real resource.
     */
    private int playIconRes = -1;

    private int pauseIconRes = -1;

    ProgressBar loadingProgress;

    IndicatorSeekBar seekBar;

    ImageView playButton;

    TextView playedTimeText;

    TextView totalTimeText;

    LinearLayout timeLayout;

    /**
     * Non-null only while a polling timer is scheduled, which stopProgressTimer and onDestroy rely
     * on to decide whether to cancel.
     */
    private Timer progressTimer = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so view
     * updates from both message kinds run there and never on the Timer thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            Object obj = msg.obj;
            switch (msg.what) {
                // The seek bar's max is the all_duration value, so the polled position has to use
                // the same unit for the bar to line up.
                case MSG_WHAT_REFRESH_TIMER:
                    if (obj instanceof Integer) {
                        int position = (Integer) obj;
                        if (playStateListener != null) playStateListener.onProgressUpdate(position);
                        if (seekBar != null) seekBar.setProgress(position);
                        playedTimeText.setText(DateUtils.formatTime(position));
                        LogUtils.d("RichAudioCombinationView", "current process == " + position);
                    }
                    break;
                case MSG_WHAT_REFRESH_PLAY_INFO:
                    // The map is used unchecked; a value under a known key that is not an Integer
                    // fails with a ClassCastException when updatePlayInfo unboxes it.
                    if (obj instanceof Map) {
                        Map info = (Map) obj;
                        updatePlayInfo(info);
                    }
                    break;
            }
        }
    };

    public RichAudioCombinationView(Context context) {
        this(context, null);
    }

    public RichAudioCombinationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichAudioCombinationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void notifySeek(int position) {
        if (playStateListener != null) playStateListener.onSeek(position);
    }

    private void init(Context context) {
        inflateLayout(context);
        // getTag() already holds an XML android:tag here because the View constructor reads it
        // from attrs before init runs.
        applyTagStyle();
    }

    private void applyTagStyle() {
        Object tag = getTag();
        if (tag instanceof String) {
            String strTag = (String) tag;
            // "in" and "out" get the same grey track and icons; any other tag keeps the library's
            // default colours and leaves both icon ids at -1.
            if (TextUtils.equals(strTag, "in") || TextUtils.equals(strTag, "out")) {
                seekBar.setTrackProgressColor(Color.parseColor("#c0c0c0"));
                seekBar.setTrackBackGroundProgressColor(Color.parseColor("#EEEEEE"));
                playIconRes = R.drawable.icon_in_rich_voice_play;
                pauseIconRes = R.drawable.icon_in_rich_voice_pause;
                playButton.setBackgroundResource(playIconRes);
            }
        }
    }

    private void inflateLayout(Context context) {
        // attachToRoot is true, so the inflated children become direct children of this
        // RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.rich_audio_play_layout, this, true);
        playButton = findViewById(R.id.iv_video_operation);
        playButton.setOnClickListener(this);
        loadingProgress = findViewById(R.id.progress);
        loadingProgress.setVisibility(GONE);
        timeLayout = findViewById(R.id.audio_time_layout);
        playedTimeText = findViewById(R.id.tv_video_played_time);
        totalTimeText = findViewById(R.id.tv_video_all_time);
        seekBar = findViewById(R.id.rich_play_seekbar);
        // The bar starts disabled and not draggable; only PREPAIRED_PAUSE or PLAYING turns it on.
        seekBar.setEnabled(false);
        seekBar.setUserSeekDisabled(true);
        initSeekListener();
    }

    /**
     * 更新播放信息。
     * @param info 播放信息
     */
    private void updatePlayInfo(Map<String, Integer> info) {
        if (info == null) {
            return;
        }
        // A missing key counts as 0, and a missing play_state counts as INIT. For example,
        // {all_duration=30000} gives total 30000, played 0, seek max 30000, the play icon, a
        // disabled bar and no timer.
        int allDuration = 0;
        if (info.containsKey("all_duration")) {
            allDuration = info.get("all_duration");
        }
        int playedDuration = 0;
        if (info.containsKey("played_duration")) {
            playedDuration = info.get("played_duration");
        }
        int playState = PLAY_STATE_INIT;
        if (info.containsKey("play_state")) {
            playState = info.get("play_state");
        }
        if (totalTimeText != null) {
            // A negative duration shows "00:00" and leaves the previous seek bar max unchanged.
            if (allDuration >= 0) {
                totalTimeText.setText(DateUtils.formatTime(allDuration));
                if (seekBar != null) {
                    seekBar.setMax(allDuration);
                }
            } else {
                totalTimeText.setText("00:00");
            }
        }
        if (playedTimeText != null) {
            if (playedDuration >= 0) {
                playedTimeText.setText(DateUtils.formatTime(playedDuration));
                if (seekBar != null) {
                    seekBar.setProgress(playedDuration);
                }
            } else {
                playedTimeText.setText("00:00");
            }
        }
        // A negative play_state updates only the labels and the bar, and leaves playState, the
        // icon and the timer as they were.
        if (playState < 0) {
            return;
        }
        if (playButton != null) {
            this.playState = playState;
            if (playState == PLAY_STATE_INIT) {
                if (playIconRes != -1) playButton.setBackgroundResource(playIconRes);
                seekBar.setEnabled(false);
                seekBar.setUserSeekDisabled(true);
            } else if (playState == PLAY_STATE_PREPAIRED_PAUSE) {
                if (playIconRes != -1) playButton.setBackgroundResource(playIconRes);
                seekBar.setEnabled(true);
                seekBar.setUserSeekDisabled(false);
                loadingProgress.setVisibility(View.GONE);
            } else if (playState == PLAY_STATE_PLAYING) {
                if (pauseIconRes != -1) playButton.setBackgroundResource(pauseIconRes);
                loadingProgress.setVisibility(View.GONE);
                seekBar.setEnabled(true);
                seekBar.setUserSeekDisabled(false);
                // Returns before stopProgressTimer. startProgressTimer cancels any earlier timer
                // itself, so repeated PLAYING updates restart polling instead of stacking timers.
                startProgressTimer();
                return;
            } else if (playState == PLAY_STATE_PLAYING_BUFFERING) {
                // Buffering keeps the current icon and timer and only disables the bar and shows
                // the spinner; the user-seek flag is not touched.
                seekBar.setEnabled(false);
                loadingProgress.setVisibility(View.VISIBLE);
                return;
            } else {
                return;
            }
            // Only INIT and PREPAIRED_PAUSE reach this point, so those two are the only states
            // that stop polling.
            stopProgressTimer();
        }
    }

    private void notifyPlay() {
        if (playStateListener != null) playStateListener.onPlay();
    }

    private void notifyPause() {
        if (playStateListener != null) playStateListener.onPause();
    }

    private void startProgressTimer() {
        LogUtils.d("RichAudioCombinationView", " startProgressTimer");
        // Keeps at most one timer. If one was running, the listener gets onTimerStopped before
        // onTimerStarted.
        stopProgressTimer();

        progressTimer = new Timer();
        // Runs at once, then every 1000 ms on the Timer's own thread. The position is posted to
        // messageHandler, which updates onProgressUpdate, the seek bar and the label.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (seekBar == null) {
                    return;
                }
                // Runs on the Timer thread, so it only reads the position and hands it to the
                // handler.
                int currentPos = AudioPlayer.getInstance().getCurrentPosition();
                Message msg = new Message();
                msg.what = MSG_WHAT_REFRESH_TIMER;
                msg.obj = currentPos;
                messageHandler.sendMessage(msg);
            }
        }, 0, 1000);

        if (playStateListener != null) playStateListener.onTimerStarted(this);
    }

    private void stopProgressTimer() {
        LogUtils.d("RichAudioCombinationView", "stopTimer");
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
            // Fires only when a timer really existed, so a redundant stop sends no callback.
            if (playStateListener != null) playStateListener.onTimerStopped();
        }
    }

    private void initSeekListener() {
        if (seekBar == null) {
            return;
        }
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // Reports the player's current position at touch-down, not the point under the
                // finger.
                notifySeek(AudioPlayer.getInstance().getCurrentPosition());
            }

            @Override
            public void onSeeking(SeekParams seekParams) {}

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // On release the dragged value goes to onProgressUpdate and then onPlay. The view
                // never seeks AudioPlayer itself, so the listener must apply the new position.
                int progress = indicatorSeekBar.getProgress();
                if (playStateListener != null) playStateListener.onProgressUpdate(progress);
                notifyPlay();
            }
        });
    }

    public void onDestroy() {
        LogUtils.d("RichAudioCombinationView", "onDestory");
        // Cancels directly instead of through stopProgressTimer, so onTimerStopped is not sent;
        // the listener is cleared just after anyway.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        this.playState = PLAY_STATE_INIT;
        seekBar.setProgress(0);
        seekBar.setMax(0);
        loadingProgress.setVisibility(GONE);
        this.playStateListener = null;
        AudioPlayer.release();
    }

    /**
     * The map is read later on the handler's thread, in order with timer messages, so changes the
     * caller makes to it before then show up in that update.
     */
    public void sendPlayInfo(Map<String, Integer> info) {
        Message msg = new Message();
        msg.what = MSG_WHAT_REFRESH_PLAY_INFO;
        msg.obj = info;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_video_operation) {
            // Acts on the last applied state. INIT and PREPAIRED_PAUSE ask to play, and PLAYING
            // asks to pause. Buffering and unknown states do nothing.
            switch (playState) {
                case PLAY_STATE_INIT:
                    notifyPlay();
                    break;
                case PLAY_STATE_PREPAIRED_PAUSE:
                    notifyPlay();
                    break;
                case PLAY_STATE_PLAYING:
                    notifyPause();
                    break;
            }
        }
    }

    // 消费所有触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Children such as the button and seek bar get touches first; returning true keeps the
        // remaining touches from reaching views behind this one.
        return true;
    }

    /**
     * 播放操作监听器。
     * @param playStateListener 监听器
     */
    public void setPlayStateListener(PlayStateListener playStateListener) {
        // Only one listener is kept; setting another replaces it, and null turns callbacks off.
        this.playStateListener = playStateListener;
    }

    /**
     * Callbacks through which the host performs the actual play, pause and seek on its player;
     * this view only reads positions and reports user actions.
     */
    public interface PlayStateListener {
        void onPlay();
        void onPause();
        void onSeek(int position);
        void onProgressUpdate(int position);
        void onTimerStarted(RichAudioCombinationView actionCombinationView);
        void onTimerStopped();
    }

}
