/*
 * An image view that records while held: a long press pauses playback, checks audio permission
 * through the shared AacRecorder and starts a timer thread, and later touch events keep, discard
 * or cancel the clip. The timer thread and the touch code share isRecording, recordTime and
 * timerThread, and the handler carries timer ticks back to the view's thread. A clip is kept
 * through onRecordSucceeded, which hands over the time and file path and then releases the
 * recorder. That happens when the finger lifts inside the view after at least 0.6 s, or on its own
 * at 60 s.
 */
package com.nordevan.pellaro.view.recordAndPlay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.manager.PlayerManager;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * ImageView实现长按录制
 */

public class AudioRecorderImageView extends ImageView {
    private RecordStateListener recordStateListener;

    /**
     * Comes from AacRecorder.getInstance(). The only calls made on it here are hasPermission,
     * getPath, release and cancel.
     */
    private AacRecorder recorder;

    private Context context;
    /**
     * These three fields are volatile because the timer thread and the thread handling touch
     * events both read or write them.
     */
    private volatile boolean isRecording = false;
    /**
     * Seconds as a float, raised by 0.1 per tick, so ten ticks need not add up to exactly 1.0.
     */
    private volatile float recordTime;
    /**
     * Marks the current timer. A thread that no longer matches leaves its loop, so a new long
     * press replaces the older timer instead of running beside it.
     */
    private volatile Thread timerThread;

    private AudioFinishListener audioFinishListener;
    private HeadTouchUpListener headTouchUpListener;

    public AudioRecorderImageView(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor passes null attrs to this one.
     */
    public AudioRecorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.recorder = AacRecorder.getInstance();

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Playback is paused before recording, and any failure there is ignored so
                // recording still goes ahead.
                try {
                    PlayerManager.getInstance().pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // State 1 is reported before the permission check, so a refused permission shows
                // the listener a 1 followed at once by a 0.
                setRecordState(1);

                boolean hasPermission = recorder.hasPermission(context);
                LogUtils.info("AudioRecorderButton", "has audio perssion");
                if (hasPermission) {
                    // The time is reset before the flag is set, so the new timer counts from zero.
                    recordTime = 0.0f;
                    isRecording = true;
                    // Timing runs on its own thread and ends once isRecording becomes false.
                    timerThread = new Thread(recordTimerRunnable);
                    timerThread.start();
                } else {
                    String noPermission = AudioRecorderImageView.this.context.getString(R.string.no_audio_permission);
                    Toast.makeText(AudioRecorderImageView.this.context, noPermission, Toast.LENGTH_SHORT).show();
                    setRecordState(0);
                }

                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        // Listeners cannot be set yet while the constructor runs, so this call only sets the
        // default image.
        setRecordState(0);
    }

    /**
     * Runs on the view's thread, called from ACTION_UP or from message 274 at the 60 s limit.
     */
    private void onRecordSucceeded() {
        isRecording = false;
        if (audioFinishListener != null) {
            // The path is read before release() is called.
            audioFinishListener.onAudioFinished(recordTime, recorder.getPath());
        }
        recorder.release();
        // Reports state 2 with the whole seconds recorded, e.g. 12.4 s reports 12.
        setRecordState(2);
        setImageResource(R.drawable.feedback_btn);
        Toast.makeText(context, R.string.tucao_recorde_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置录音状态
     *
     * @param recordState 0-默认状态 1-录制中 2-录制完毕
     */
    private void setRecordState(int recordState) {
        if (recordStateListener != null) {
            // The listener gets the time in whole seconds, truncated, e.g. 5.9 s -> 5.
            recordStateListener.onRecordStateChanged(this, recordState, (int) recordTime);
        }
        // State 2 leaves the image unchanged here; onRecordSucceeded sets it afterwards.
        if (recordState == 0) {
            setImageResource(R.drawable.feedback_btn);
        } else if (recordState == 1) {
            setImageResource(R.drawable.feedback_btn_disable);
        }
    }

    /**
     * 录音计时线程
     */
    private Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Adds 0.1 s per 100 ms sleep instead of reading the clock. Message 273 posts a
            // progress update, and 274 finishes the recording at 60 s.
            Thread self = Thread.currentThread();
            // Both checks are needed: the flag stops on finish or cancel, and the identity check
            // stops a timer that a newer long press replaced.
            while (isRecording && timerThread == self) {
                try {
                    Thread.sleep(100);
                    // Checking again after the sleep stops a finish or cancel during the sleep
                    // from adding one more tick.
                    if (!isRecording || timerThread != self) {
                        break;
                    }
                    LogUtils.info("AudioRecorderButton", "mTime=" + recordTime);
                    recordTime += 0.1F;
                    handler.sendEmptyMessage(273);
                    if (recordTime >= 60) {
                        handler.sendEmptyMessage(274);
                        // Clearing the flag here ends this loop, and a later ACTION_UP then takes
                        // the not-recording branch instead of finishing the clip a second time.
                        isRecording = false;
                    }
                } catch (InterruptedException e) {
                    // After an interrupt the loop goes on and checks its condition again.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Built without a Looper, so messages are handled on the thread that created the view.
     * Listener calls and onRecordSucceeded run there, not on the timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 273:
                    if (recordStateListener != null) {
                        // Progress ticks pass a null view, unlike the other state reports, which
                        // pass this.
                        recordStateListener.onRecordStateChanged(null, 1, (int) recordTime);
                    }
                    break;
                case 274:
                    onRecordSucceeded();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * For a width of 100, x = 100 counts as inside and x = 101 as outside.
     */
    private boolean isPointInView(int x, int y) {
        // Coordinates are view-relative, and edges count as inside.
        return !(x < 0 || y < 0 || x > getWidth() || y > getHeight());
    }

    private void resetRecord() {
        isRecording = false;
        // recordTime is cleared before the state change, so the listener receives a time of 0.
        recordTime = 0.0f;
        setRecordState(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.info("AudioRecorderButton", "ACTION_DOWN");
                // The listener gets state 2 with time 0 on every press, before any long press has
                // started recording.
                recordTime = 0.0f;
                if (recordStateListener != null) {
                    recordStateListener.onRecordStateChanged(this, 2, 0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.info("AudioRecorderButton", "ACTION_MOVE");
                if (isRecording) {
                    // Dragging outside the bounds cancels at once, without waiting for the finger
                    // to lift.
                    if (!isPointInView(x, y)) {
                        resetRecord();
                        recorder.cancel();
                        setRecordState(0);
                        isRecording = false;
                        Toast.makeText(context, R.string.cancel, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.info("AudioRecorderButton", "ACTION_UP");
                if (isRecording) {
                    // Clearing the flag first stops the timer thread.
                    isRecording = false;
                    // Lifting outside the view throws the clip away, however long it is.
                    if (!isPointInView(x, y)) {
                        resetRecord();
                        recorder.cancel();
                        setRecordState(0);
                        Toast.makeText(context, R.string.cancel, Toast.LENGTH_SHORT).show();
                    } else {
                        // Under 0.6 s the recording is discarded without a message.
                        if (recordTime < 0.6f) {
                            recorder.cancel();
                            setRecordState(0);
                        } else {
                            onRecordSucceeded();
                        }
                    }
                } else if (isPointInView(x, y)) {
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    if (headTouchUpListener != null) {
                        headTouchUpListener.onHeadTouchUp(rawX, rawY);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A system cancel during recording is handled the same way as dragging out.
                if (isRecording) {
                    resetRecord();
                    recorder.cancel();
                    setRecordState(0);
                    Toast.makeText(context, R.string.cancel, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

        // The superclass must see every event so that long-press detection, and with it recording,
        // keeps working.
        return super.onTouchEvent(event);
    }

    /**
     * recordState uses the codes 0, 1 and 2 from setRecordState, and view is null for progress
     * ticks.
     */
    public interface RecordStateListener {
        void onRecordStateChanged(View view, int recordState, int time);
    }

    public interface AudioFinishListener {
        /**
         * time is the unrounded float in seconds, unlike the whole seconds given to
         * RecordStateListener.
         */
        void onAudioFinished(float time, String filePath);
    }

    public interface HeadTouchUpListener {
        void onHeadTouchUp(int rawX, int rawY);
    }

    public void setAudioFinishRecorderListener(AudioFinishListener audioFinishListener) {
        this.audioFinishListener = audioFinishListener;
    }

    public void setOnImageHeadTouchUpListener(HeadTouchUpListener listener) {
        this.headTouchUpListener = listener;
    }

    public void setOnRecordStateListener(RecordStateListener listener) {
        this.recordStateListener = listener;
    }
}
