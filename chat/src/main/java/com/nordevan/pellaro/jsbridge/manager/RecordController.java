/*
 * Starts and stops audio recording, choosing PcmRecorder or AacRecorder by format code, and
 * enforces a maximum recording length with a countdown. startRecord refuses during a call, cancels
 * any recording in progress, asks for permission, and then starts the countdown and the recorder.
 * stopRecord cancels the countdown and returns the file path. The format chosen in startRecord is
 * kept in a field so stopRecord knows which recorder to stop. isRecordTimeout tells callers
 * whether the countdown ran out and discarded the recording.
 */
package com.nordevan.pellaro.jsbridge.manager;

import static com.nordevan.pellaro.jsbridge.ConstantData.COUNT_DOWN_INTERVAL_MILLS;
import static com.nordevan.pellaro.jsbridge.ConstantData.ENCODE_FORMAT_AAC;
import static com.nordevan.pellaro.jsbridge.ConstantData.ENCODE_FORMAT_PCM;
import static com.nordevan.pellaro.jsbridge.ConstantData.MAX_LENGTH_BETWEEN_START_STOP_RECORD;
import static com.nordevan.pellaro.jsbridge.ConstantData.RECORD_FAULT_TOLERANT_INTERVAL;

import android.app.Activity;
import android.os.CountDownTimer;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.manager.CallStateChecker;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.recordAndPlay.AacRecorder;
import com.nordevan.pellaro.view.recordAndPlay.AudioRecordConfig;
import com.nordevan.pellaro.view.recordAndPlay.PcmRecorder;

import java.util.List;

/**
 * 录音管理类
 */
public class RecordController {
    private static final String TAG = "RecordController";
    /**
     * Volatile so that the double-checked locking in get() never hands out a partly constructed
     * instance. One instance is shared by all callers.
     */
    private static volatile RecordController mInstance;
    private CountDownTimer mCountDownTimer;
    private int mEncodeFormat;//编码格式
    /**
     * Set only by the countdown's onFinish and cleared each time the countdown restarts.
     */
    private boolean isRecordTimeout;//记录是否录音超时

    public static RecordController get() {
        if (mInstance == null) {
            synchronized (RecordController.class) {
                if (mInstance == null) {
                    mInstance = new RecordController();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取录音参数
     *
     * @param sampleRate 采样率
     * @param channels   声道数
     * @param bitNum     采样位数
     * @return 录音参数
     */
    public static AudioRecordConfig.RecordParams getRecordParams(int sampleRate, int channels, int bitNum) {
        // Makes the same PcmRecorder.createParams call as PcmConvertToWavManager.getWavParams, so
        // recording and conversion can share parameters.
        return PcmRecorder.createParams(sampleRate, channels, bitNum);
    }

    /**
     * 开始录音最大时长计时器
     */
    private void startRecordCountDownTimer() {
        LogUtils.log(TAG, "startRecordCountDownTimer");
        if (mCountDownTimer == null) {
            // Counts 65 s in 1 s ticks. Because of the 5 s tolerance, stopRecord fires on the
            // first tick at or below 5000 ms, about 60 s after start.
            mCountDownTimer = new CountDownTimer(MAX_LENGTH_BETWEEN_START_STOP_RECORD, COUNT_DOWN_INTERVAL_MILLS) {
                @Override
                public void onTick(long millisUntilFinished) {
                    LogUtils.log(TAG, "startRecordCountDownTimer onTick millisUntilFinished=" + millisUntilFinished);
                    if (millisUntilFinished <= RECORD_FAULT_TOLERANT_INTERVAL) {//到容忍时长,即最大时长,不再录音
                        LogUtils.log(TAG, "startRecordCountDownTimer diff=" + (millisUntilFinished - RECORD_FAULT_TOLERANT_INTERVAL));
                        // stopRecord cancels and nulls this timer, so onFinish fires only if no
                        // recorder reported recording on these ticks.
                        stopRecord();
                    }
                }

                @Override
                public void onFinish() {
                    LogUtils.log(TAG, "startRecordCountDownTimer onFinish");
                    isRecordTimeout = true;
                    //超时,取消录音且不保留录音文件
                    PcmRecorder.getInstance().setKeepFile(false);
                    PcmRecorder.getInstance().cancel();
                }

            };
        }
        // Cancelling first makes a reused timer restart from the full 65 s, and the timeout flag
        // is reset for the new recording.
        mCountDownTimer.cancel();
        mCountDownTimer.start();
        isRecordTimeout = false;
    }

    /**
     * 取消录音最大时长计时器
     */
    private void cancelRecordCountDownTimer() {
        LogUtils.log(TAG, "cancelRecordCountDownTimer");
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            // Nulling forces the next start to build a fresh timer.
            mCountDownTimer = null;
        }
    }

    /**
     * 录音是否超时
     */
    public boolean isRecordTimeout() {
        return isRecordTimeout;
    }

    /**
     * 内录开始录音
     *
     * @param encodeFormat 编码格式 1、pcm ;2、aac
     * @param listener     开始录音监听器
     */
    public void startRecord(final BaseActivity context, final int encodeFormat, final AudioRecordConfig.RecordParams recordParams, final StartRecordListener listener) {
        LogUtils.log(TAG, "startRecord");
        //在通话中不可以进行录音
        if (CallStateChecker.isCalling(context)) {
            if (listener != null) {
                listener.canNotRecordWhenCalling();
            }
            return;
        }
        // Stored before the permission request so that stopRecord picks the recorder started by
        // this call.
        mEncodeFormat = encodeFormat;
        // If either recorder is busy, both are cancelled, because the new call may use the other
        // format.
        if (PcmRecorder.getInstance().isRecording() || AacRecorder.getInstance().isRecording()) {
            LogUtils.log(TAG, "startRecord cancel last record>warn!");
            PcmRecorder.getInstance().cancel();
            AacRecorder.getInstance().cancel();
        }
        //权限检查
        PermissionUtils.requestPermissions(context, new PermissionUtils.PermissionCallback() {
            //录音权限是否符合要求监听器
            @Override
            public void gotPermissions() {
                if (listener != null) {
                    // Reported before recording starts, so a startRecordError can still follow it.
                    listener.isHasRecordPermission(true);
                }
                // The countdown starts before the recorder so the catch can cancel it on any
                // failure, including an unsupported format code.
                try {
                    //开始录音最大时长计时器
                    startRecordCountDownTimer();
                    //开始录音
                    if (encodeFormat == ENCODE_FORMAT_PCM) {
                        PcmRecorder.getInstance().start(context, recordParams);
                    } else if (encodeFormat == ENCODE_FORMAT_AAC) {
                        AacRecorder.getInstance().start(context);
                    } else {
                        LogUtils.log(TAG, "encodeFormat=" + encodeFormat + "not support>error!");
                        throw new IllegalArgumentException("encodeFormat=" + encodeFormat + " not support");
                    }
                    if (listener != null) {
                        listener.startRecordSuccess();
                    }
                } catch (Exception e) {
                    LogUtils.log(TAG, ExceptionUtils.getStackTrace(e));
                    cancelRecordCountDownTimer();
                    if (listener != null) {
                        listener.startRecordError(ExceptionUtils.getStackTrace(e));
                    }
                }
            }

            @Override
            public void rejectPermissions(List<String> disallowPermissions) {
                if (listener != null) {
                    listener.isHasRecordPermission(false);
                }
                //没有录音权限,弹出提示
                ToastUtils.show(R.string.no_audio_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale rationale) {
                return false;
            }
        });
    }

    /**
     * 内录结束录音
     *
     * @return 录音文件路径,未在录音时为null
     */
    public String stopRecord() {
        LogUtils.log(TAG, "stopRecord");
        String recordFilePath = null;
        // When neither recorder is recording, the countdown is left running and null is returned.
        if (!PcmRecorder.getInstance().isRecording() && !AacRecorder.getInstance().isRecording()) {
            LogUtils.log(TAG, "stopRecord not record ing>error!");
        } else {
            //结束录音最大时长计时器
            cancelRecordCountDownTimer();
            if (mEncodeFormat == ENCODE_FORMAT_PCM) {
                // keepFile is set to true so that stop keeps the PCM file, which a previous
                // timeout may have turned off.
                PcmRecorder.getInstance().setKeepFile(true);
                PcmRecorder.getInstance().stop();//录音结束
                recordFilePath = PcmRecorder.getInstance().getRecordFilePath();
            } else if (mEncodeFormat == ENCODE_FORMAT_AAC) {
                AacRecorder.getInstance().stop();//录音结束
                recordFilePath = AacRecorder.getInstance().getRecordFilePath();
            } else {
                LogUtils.log(TAG, "encodeFormat=" + mEncodeFormat + "not support>error!");
            }
            LogUtils.log(TAG, "stopRecord recordFilePath=" + recordFilePath);
        }
        // Null when nothing was recording or when the stored format is neither 1 nor 2.
        return recordFilePath;
    }

    /**
     * 开始录音监听器接口
     */
    public interface StartRecordListener {
        /**
         * Called with true before recording starts, or with false when permission is denied.
         */
        void isHasRecordPermission(boolean isGrant);

        void startRecordSuccess();

        void startRecordError(String errorNote);

        void canNotRecordWhenCalling();
    }

}
