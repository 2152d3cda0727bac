/*
 * Plays the voice recording of an archived chat message, with a play/pause toggle, a progress bar
 * and a duration label. The base fragment calls onInitView, which builds the views, and then
 * onInitData, which reads the duration from the message body. Clicks on the toggle pause, resume
 * or start a new playback through the shared AudioPlayer. A handler reposts progressRunnable every
 * 200 ms to move the bar. stopAudioPlaying resets the button, the bar, the player and isPaused
 * together; it runs on completion, error, exception, onPause and onDestroy.
 */
package com.nordevan.pellaro.fragment.archive;

import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;
import com.nordevan.pellaro.manager.CallStateChecker;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.nordevan.pellaro.view.SwitchButton;
import com.nordevan.pellaro.view.recordAndPlay.AudioPlayer;

public class AudioArchiveDetailFragment extends BaseArchiveDetailFragment {

    private SwitchButton playStopButton;

    private ProgressBar progressBar;
    private TextView durationText;

    /**
     * Tells a paused player apart from a stopped one when the toggle is unchecked. It is set only
     * after a pause in onClick and cleared by stopAudioPlaying, so the next click after a stop
     * plays from the start.
     */
    private boolean isPaused;

    private Handler handler = new Handler();

    /**
     * The bar is written against the max that showDuration set. Nothing is written while the
     * player is paused or stopped, but the loop keeps running.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (AudioPlayer.isPlaying()) {
                int sec = AudioPlayer.getInstance().getCurrentPosition();
                LogUtils.d(tag, "runnable sec->" + sec);
                progressBar.setProgress(sec);
            }
            // Reposts itself whether or not audio is playing, so the polling loop ends only when
            // removeCallbacksAndMessages clears the handler.
            handler.postDelayed(this, 200);
        }
    };

    /**
     * Must run before initChatMsg, because showDuration writes into durationText and progressBar;
     * onViewReady keeps that order by calling onInitView before onInitData.
     */
    private void initViews(){
        addContentView(R.layout.fragment_archive_audio_detail);
        playStopButton = findView(R.id.btn_play_stop);
        progressBar = findView(R.id.progressbar);
        durationText = findView(R.id.tv_duration);

        playStopButton.setOnClickListener(this);

        // initCloseButton reads previewMode, which readIntentExtras has already filled by the time
        // onInitView runs.
        initCloseButton();
    }

    private void initChatMsg(){
        LogUtils.d(tag, "initChatMsg");
        if (chatMsg == null) {
            LogUtils.d(tag, "initChatMsg mChatMsg is null");
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        if (body == null) {
            LogUtils.d(tag, "initChatMsg body is null");
            return;
        }

        // The bar max is this value times 1000, so a body duration of 12 gives a max of 12000.
        int time = body.getDuration();
        showDuration(time);

    }

    /**
     * Stops and releases the player, then clears isPaused so the next toggle click goes to play()
     * rather than resumePlayback().
     */
    private void stopAudioPlaying() {
        LogUtils.d(tag, "stopAudioPlaying");
        playStopButton.setUnCheckedState();
        progressBar.setProgress(0);
        AudioPlayer.stop();
        AudioPlayer.release();
        isPaused = false;
    }

    /**
     * Leaves the progress timer running; progressRunnable skips its update while isPlaying is
     * false, so the bar holds its position.
     */
    private void pausePlayback() {
        AudioPlayer.pause();
        playStopButton.setUnCheckedState();
    }

    private void resumePlayback() {
        AudioPlayer.getInstance().resume();
        playStopButton.setCheckedState();
    }

    /**
     * Each guard returns before the timer starts. A missing file replaces the whole content with
     * the load-failed layout, so the toggle and bar are no longer on screen after that.
     */
    private void play() {

        LogUtils.d(tag, "play");
        if (chatMsg == null) {
            LogUtils.d(tag, "play mChatMsg is null");
            return;
        }
        ChatMsg.Body body = chatMsg.getBody();
        if (body == null) {
            LogUtils.d(tag, "play body is null");
            return;
        }
        String filePath = body.getReplacedFilePath();
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.d(tag, "play filePath is null");
            return;
        }

        if (!FileUtils.exists(filePath)) {
            LogUtils.d(tag, "play filePath not Exists");
            showLoadFailed();
            return;
        }

        // The timer starts before the play call, so the bar begins moving as soon as the player
        // reports that it is playing.
        startProgressTimer();
        playStopButton.setCheckedState();

        // All three failure paths and normal completion end in stopAudioPlaying, so the button and
        // bar reset however playback ends.
        AudioPlayer.getInstance().play(filePath, null, true, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.d(tag, "play onCompletion");
                stopAudioPlaying();
            }
        }, new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.d(tag, "play OnErrorListener");
                stopAudioPlaying();
                return false;
            }
        }, new AudioPlayer.ExceptionListener() {
            @Override
            public void onException() {
                LogUtils.d(tag, "play ExceptionListener");
                stopAudioPlaying();
            }
        }, 0);

    }

    private void startProgressTimer() {
        LogUtils.d(tag, "startTime");
        // The null check covers calls made after onDestroy has set handler to null.
        if (handler != null) {
            // Clears every pending post first, so repeated plays never stack two polling loops.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(progressRunnable, 200);
        }
    }

    private void showDuration(int time) {
        durationText.setText(DateUtils.formatDuration(time));
        progressBar.setMax(time * 1000);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        // Locks the screen to portrait before the layout is added.
        setPortraitOrientation();
        initViews();
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        initChatMsg();
    }

    @Override
    protected void showMoreMenu() {
        super.showMoreMenu();

        // The audio menu offers only forward and delete, with no save items.
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).build();
        addForwardItem(dialog);
        addDeleteItem(dialog);
        dialog.setCancelTextColor(getResources().getColor(R.color.text_blue));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // super handles the title bar's left and right areas; the toggle is handled here.
        super.onClick(v);
        int id = v.getId();
        switch (id){
            case R.id.btn_play_stop:
                //检查是否有电话接入
                if (CallStateChecker.isInCall(getActivity())) {
                    showToastRes(R.string.please_end_the_current_call);
                    break;
                }
                //播放或者停止播放
                boolean isChecked = playStopButton.getChecked();
                if (isChecked) {
                    pausePlayback();
                    isPaused = true;
                } else if (isPaused) {
                    resumePlayback();
                } else {
                    play();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released before the handler's posts are removed and the handler is set to
        // null, which ends the polling loop.
        stopAudioPlaying();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops and releases playback rather than pausing it, so a return
        // starts from zero.
        stopAudioPlaying();
    }

    @Override
    public void onResume() {
        super.onResume();
        AudioPlayer.getInstance().restore();
    }
}
