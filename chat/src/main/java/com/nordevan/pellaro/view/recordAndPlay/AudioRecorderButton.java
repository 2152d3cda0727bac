/*
 * A press-and-hold voice recording button drawn on a DonutProgress ring, driven by touch events
 * through the status code in mRecordStatus. A press on an idle button (5) passes a debounce and a
 * call check, then a 100 ms delayed check (7) and a permission check before recording starts (2).
 * A runnable then refreshes the elapsed time every 10 ms. Moving outside the view marks cancelling
 * (4); releasing inside either rejects a short clip (3) or hands the file path to the listener
 * after 500 ms. measureSize is where isRecording, listener callbacks and abandoning audio focus
 * meet, and refresh returns the button to idle.
 */
package com.nordevan.pellaro.view.recordAndPlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pellaro.commonlib.views.DonutProgress;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.manager.CallStateManager;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;

/**
 * 自定义的AudioRecorderButton
 */

public class AudioRecorderButton extends DonutProgress {

    /**
     * Rebuilt by AudioRecordConfig.forType whenever recodeType changes; this button calls cancel,
     * stop and release on it.
     */
    private AudioRecordConfig recorder;
    /**
     * Stays 0 until setRecodeType changes it, and is passed back unchanged in onRecordFinished.
     */
    private int recodeType;//recorder的实现方式

    private RecordEventListener listener;
    private Context context;

    /**
     * True only in states 1 and 2; measureSize sets it, except at the 60 second limit where
     * progressRunnable clears it directly.
     */
    private boolean isRecording = false;
    /**
     * Elapsed seconds, truncated to tenths by progressRunnable.
     */
    private float recordTime;
    /**
     * Time of the last ACTION_DOWN; progressRunnable also measures elapsed time from it.
     */
    private long lastClickTime = 0;
    private long recordStartTime = 0;
    private long minClickInterval = 500;//两次按下之间的最小时间间隔

    //设置录音状态
    private int mRecordStatus = 5;//0-不在录制 1-录制中 2-录制开始 3-录制过短 4-手指移出按钮正在取消 5-空闲 7-延时检查中
    /**
     * Bound to the main looper so the delayed runnables touch view state on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());//延时录音用
    /**
     * Read only when the delayed check fires, so disabling does not stop a recording already
     * running.
     */
    private boolean mIsDisable = false;//是否禁用

    private AudioFocusHelper sessionHelper;

    private int circleColor;//绘制的颜色

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // recodeType still holds its default 0 here, so the default recorder type is built.
        this.recorder = AudioRecordConfig.forType(recodeType);
        this.sessionHelper = new AudioFocusHelper(context);

        circleColor = context.getResources().getColor(R.color.color_audio_record_init);

        initBackgroundPaint();
        // Resets to idle (5); the measureSize(0) inside runs before any listener is set and
        // abandons audio focus.
        refresh();
    }

    /**
     * 录音事件回调
     */
    public interface RecordEventListener {
        void onRecordFinished(float time, String path, int recodeType);//录音完毕

        void onRecordStateChanged(View view, int recordStatus);//录音状态改变

        /**
         * ACTION_DOWN starts the delayed check only when this returns true (or no listener is set)
         * and CallStateManager reports no call.
         */
        boolean isInCall();//返回true时才允许开始录音
    }

    /**
     * 检查当前的手指是否还在按钮的范围内
     * 是--return true
     */
    private boolean isFingerInView(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int rawX = (int) event.getRawX();
        int offset = getLeft();
        // When getX equals getRawX the point is treated as screen-relative and shifted by the
        // view's left edge, e.g. rawX 100 with getLeft 40 gives x 60.
        if (x == rawX) {
            x = x - offset;
        }
        LogUtils.info("AudioRecorderButton", "checkFingerInView: x=" + x + " y=" + y + "  getWidth=" + getWidth() + " getHeight()=" + getHeight());
        // Bounds are inclusive: x equal to getWidth still counts as inside.
        return !(x < 0 || y < 0 || x > getWidth() || y > getHeight());
    }

    /**
     * 设置录音状态
     */
    private void measureSize(int recordStatue) {
        // Stored before the switch so the listener callback sees the new status; states 4, 5 and 7
        // leave isRecording as it was.
        mRecordStatus = recordStatue;
        switch (recordStatue) {
            case 0:
                isRecording = false;
                break;
            case 1://录制中
                isRecording = true;
                break;
            case 2://录制开始
                recordTime = 0.0f;
                isRecording = true;
                break;
            case 3://录制时间短 提示
                isRecording = false;
                Toast.makeText(context, context.getString(R.string.record_too_short), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onRecordStateChanged(this, recordStatue);
        }
        // Audio focus is given up on any non-recording status, including the reset done by
        // refresh.
        if (!isRecording) {
            sessionHelper.abandon();
        }
    }

    /**
     * 延时检查录音条件
     */
    private void initTextPaint() {
        // Status 7 marks a pending check; if anything resets the status to 5 within 100 ms, e.g. a
        // quick ACTION_UP, the runnable below does not start recording.
        mRecordStatus = 7;
        LogUtils.debug("AudioRecorderButton", "delayCheckStartRecord:entry!");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("AudioRecorderButton", "delayCheckStartRecord:postDelayed!");
                if (!mIsDisable && mRecordStatus == 7) {//如果当前两种状态都满足 开始录音
                    // Keeps the parent from intercepting later MOVE and UP events so the gesture
                    // stays with this button.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    initFinishedPaint();
                } else {
                    if (mIsDisable) {
                        LogUtils.debug("AudioRecorderButton", "delayCheckStartRecord:disabled!");
                    } else {
                        LogUtils.debug("AudioRecorderButton", "delayCheckStartRecord:status is not in checking mRecordStatus=" + mRecordStatus);
                        // Returns the button to idle when the check is no longer pending.
                        mRecordStatus = 5;
                    }
                }
            }
        }, 100);
    }

    /**
     * 检查录音权限并开始计时
     */
    private void initFinishedPaint() {
        boolean hasPermission = recorder.hasPermission(getContext());
        LogUtils.info("AudioRecorderButton", "has audio perssion");
        // Without permission the button returns to idle and shows a failure toast.
        if (hasPermission) {
            // Playback is stopped before entering state 2.
            AudioPlayer.stopAll();
            measureSize(2);
            recordStartTime = System.currentTimeMillis();
            // First progress tick after 10 ms; it keeps rescheduling itself while isRecording is
            // true.
            postDelayed(progressRunnable, 10);
            calculateParams();
        } else {
            refresh();
            String noPermission = context.getString(R.string.record_init_failed);
            Toast.makeText(context, noPermission, Toast.LENGTH_SHORT).show();
        }
    }

    private Runnable progressRunnable = new Runnable() {
        private int tempNum = 0;

        @Override
        public void run() {
            tempNum = 0;
            // Milliseconds are integer-divided by 100 then divided by 10.0, e.g. 1234 ms gives 12
            // then 1.2 seconds.
            recordTime = (System.currentTimeMillis() - lastClickTime) / 100L / 10.0F;
            setRecordProgress(recordTime);


            // At 60 seconds recording finishes on its own; isRecording is cleared first so no
            // further tick is scheduled.
            if (recordTime >= 60) {
                isRecording = false;
                initUnfinishedPaint();
                initBackgroundPaint();
            }
            if (isRecording) {
                postDelayed(progressRunnable, 10);
            }
        }
    };

    /**
     * 录音的最终处理 生成文件
     */
    private void initUnfinishedPaint() {
        LogUtils.debug("AudioRecorderButton", "recordSucc:mTime=" + recordTime);
        // Time and path are captured before refresh, which zeroes recordTime.
        final float time = recordTime;
        final String path = recorder.getPath();
        recorder.stop(true);
        recorder.release();
        refresh();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("AudioRecorderButton", "recordSucc:tempPathString=" + path);
                // The callback fires only if the path is non-empty and the file exists after the
                // 500 ms delay; otherwise a toast is shown instead.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    if (listener != null) {
                        // Clamps the reported duration to 1..60 seconds, e.g. 0.7 becomes 1 and
                        // 60.3 becomes 60.
                        listener.onRecordFinished(time > 60 ? 60 : time < 1 ? 1 : time, path, recodeType);
                    }
                } else {
                    String noPermission = context.getString(R.string.no_audio_permission);
                    Toast.makeText(context, noPermission, Toast.LENGTH_SHORT).show();
                }
            }
        }, 500);
    }

    /**
     * 设置初始化的圈和背景
     */
    private void initBackgroundPaint() {
        setInit(getResources().getString(R.string.str_recorder_normal), circleColor);
    }

    /**
     * 录音开始后 更新画布
     */
    private void calculateParams() {
        setPressingStatus(getResources().getString(R.string.record_release_to_send), circleColor);
    }

    /**
     * The listener sees status 0, after which the status is forced to 5 so the next press is
     * accepted.
     */
    private void refresh() {
        recordTime = 0.0f;
        measureSize(0);
        mRecordStatus = 5;
    }

    /**
     * Reports isRecording, true only in states 1 and 2.
     */
    public boolean loadInnerBitmap() {
        return isRecording;
    }

    /**
     * 获取背景圆环颜色
     *
     * @return int
     */
    public int getmCircleColor() {
        return circleColor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        LogUtils.info("AudioRecorderButton", "onTouchEvent:MotionEvent x=" + x + " y=" + y + " getRawX=" + event.getRawX());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Any press while not idle, including during the 100 ms check, is consumed and
                // ignored.
                if (mRecordStatus != 5) {
                    LogUtils.info("AudioRecorderButton", "onTouchEvent:MotionEvent.ACTION_DOWN entry->last record not finished! mRecordStatus=" + mRecordStatus);
                    return true;
                }
                sessionHelper.request();

                //录音时保持屏幕常亮
                DeviceUtils.keepScreenOn(context);
                LogUtils.info("AudioRecorderButton", "ACTION_DOWN:entry! isRecording:" + isRecording);
                long thisClickTime = System.currentTimeMillis();
                // Presses under 500 ms apart are rejected but still update lastClickTime, so
                // presses at 0, 300 and 700 ms reject both later ones; focus and screen-on were
                // already requested above.
                if (thisClickTime - lastClickTime < minClickInterval) {
                    LogUtils.debug("AudioRecorderButton", "ACTION_DOWN:click too fast!");
                    lastClickTime = thisClickTime;
                    return true;
                }
                lastClickTime = thisClickTime;

                if (!CallStateManager.isInCall(context) && (listener == null || listener.isInCall())) {
                    initTextPaint();
                    return true;
                }

                Toast.makeText(context, context.getString(R.string.please_end_the_current_call), Toast.LENGTH_SHORT).show();
                // Falls through to the final return, so the event is still consumed.
                break;

            case MotionEvent.ACTION_MOVE:
                LogUtils.info("AudioRecorderButton", "ACTION_MOVE isRecording:" + isRecording);
                if (isRecording) {
                    // Outside the view the ring shows the cancel hint with status 4 while
                    // recording continues; coming back restores the pressing look and status 1.
                    if (!isFingerInView(event)) {
                        LogUtils.info("AudioRecorderButton", "ACTION_MOVE isRecording:canceling!");
                        //绘制取消录音图标
                        setCancelStatus(getResources().getString(R.string.record_release_to_cancel));
                        measureSize(4);
                    } else {
                        calculateParams();
                        measureSize(1);
                    }
                } else if (mRecordStatus != 5) {
                    LogUtils.info("AudioRecorderButton", "onTouchEvent:MotionEvent.ACTION_MOVE->last record not finished!");
                } else {
                    // A move while idle simply redraws and resets the idle state.
                    initBackgroundPaint();
                    refresh();
                }
                break;

            case MotionEvent.ACTION_UP:
                LogUtils.info("AudioRecorderButton", "ACTION_UP isRecording:" + isRecording);
                //取消录制时恢复屏幕的状态
                DeviceUtils.releaseScreenOn();
                if (isRecording) {
                    // Releasing outside the view discards the recording.
                    if (!isFingerInView(event)) {
                        LogUtils.info("AudioRecorderButton", "ACTION_UP isRecording:canceled");
                        refresh();
                        recorder.cancel();
                        initBackgroundPaint();
                        break;
                    } else {
                        // Clips under 0.6 seconds are discarded; status 3 shows the too-short
                        // toast, then the status is set straight back to 5.
                        if (recordTime < 0.6f) {
                            recorder.cancel();
                            measureSize(3);
                            mRecordStatus = 5;
                            initBackgroundPaint();
                        } else {
                            initUnfinishedPaint();
                            initBackgroundPaint();
                        }
                    }
                    break;
                } else if (mRecordStatus != 5) {
                    LogUtils.info("AudioRecorderButton", "onTouchEvent:MotionEvent.ACTION_UP->last record not finished! mRecordStatus=" + mRecordStatus);
                }
                // Releasing while not recording resets to idle, which also makes a pending delayed
                // check give up.
                refresh();
                initBackgroundPaint();
                break;
            // A cancelled gesture always discards whatever the recorder holds and returns to idle.
            case MotionEvent.ACTION_CANCEL:
                if (mRecordStatus != 5) {
                    LogUtils.info("AudioRecorderButton", "onTouchEvent:MotionEvent.ACTION_CANCEL->last record not finished! mRecordStatus=" + mRecordStatus);
                }
                DeviceUtils.releaseScreenOn();
                refresh();
                recorder.cancel();
                initBackgroundPaint();
                break;
        }

        // Every event is consumed so the whole gesture keeps arriving here.
        return true;
    }

    public void setOnRecordStateListener(RecordEventListener recordEventListener) {
        this.listener = recordEventListener;
    }

    public void setRecodeType(int type) {
        // The recorder is rebuilt only when the type actually changes.
        if (recodeType != type) {
            recodeType = type;
            this.recorder = AudioRecordConfig.forType(recodeType);
        }
    }

    /**
     * 设置背景圆环颜色
     *
     * @param color int
     */
    public void setmCircleColor(int color) {
        this.circleColor = color;
        initBackgroundPaint();
    }

    /**
     * 设置是否禁用
     *
     * @param mIsDisable boolean
     */
    public void setmIsDisable(boolean mIsDisable) {
        LogUtils.debug("AudioRecorderButton", "setmIsDisable:mIsDisable=" + mIsDisable);
        this.mIsDisable = mIsDisable;
        // Re-enabling forces the idle status so the next press is accepted; disabling leaves the
        // status unchanged.
        if (!mIsDisable) {//如果是可用了 就恢复默认的录制状态
            this.mRecordStatus = 5;
        }
    }
}
