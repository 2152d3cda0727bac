/*
 * Turns a recorded PCM file into a WAV file in the app cache and reports the result through
 * ConvertResultListener. convert checks its inputs on the calling thread. It then runs
 * ConvertPcmToWav on the background executor, which writes a 44-byte header and copies the PCM
 * bytes after it. Success or failure is delivered on the UI thread. getWavParams builds the
 * RecordParams from which convert reads the sample rate, channels and bit depth.
 */
package com.nordevan.pellaro.jsbridge.manager;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.jsbridge.handler.ConvertPcmToWav;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.FileUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.recordAndPlay.AudioRecordConfig;
import com.nordevan.pellaro.view.recordAndPlay.PcmRecorder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * pcm转换为wav管理类
 */

public class PcmConvertToWavManager {

    private static final String TAG = "PcmConvertToWavManager";
    public static final String WAV = ".wav";//wav文件
    private static PcmConvertToWavManager mInstance;

    /**
     * 转换pcm为wav文件,使用bolts.Task异步方式,结果使用监听器通知
     */
    public static void convert(Context context, final String sourceFilePath, final AudioRecordConfig.RecordParams recordParams
            , final ConvertResultListener listener) {
        LogUtils.log(TAG, "convert");
        // Input failures are reported synchronously on the caller's thread, before any task
        // starts, and each one ends the call.
        if (recordParams == null) {
            LogUtils.log(TAG, "convert recordParams is null>error!");
            if (listener != null) {
                listener.onConvertFailed("convert recordParams is null>error!");
            }
            return;
        }
        if (!FileUtils.isFileExists(sourceFilePath)) {
            LogUtils.log(TAG, "convert sourceFilePath file not exists>error!");
            if (listener != null) {
                listener.onConvertFailed("convert sourceFilePath file not exists>error!");
            }
            return;
        }
        final File cacheDir = FileUtils.getCacheDir(context);
        // The path is fixed here, before the task runs, so the continuation can hand this same
        // path to onConvertSuccess.
        final String wavFilePath = new File(cacheDir, System.currentTimeMillis() + WAV).getAbsolutePath();
        //使用bolts.Task异步方式进行pcm转换为wav
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                // With 16000 Hz, 1 channel and 16 bits, the header declares 32000 bytes per
                // second, so 60 s of audio is 1,920,000 data bytes.
                ConvertPcmToWav.convertPcm2Wav(sourceFilePath, wavFilePath, recordParams.getSampleRate(), recordParams.getChannels(), recordParams.getBitNum());
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // An IOException from the conversion arrives here as a faulted task, and its stack
                // trace text becomes the failure description.
                if (task.isFaulted()) {
                    LogUtils.log(TAG, ExceptionUtils.getStackTrace(task.getError()));
                    if (listener != null) {
                        listener.onConvertFailed(ExceptionUtils.getStackTrace(task.getError()));
                    }
                } else if (task.isCancelled()) {
                    LogUtils.log(TAG, "convertPcm2Wav task isCancelled>warn!");
                    if (listener != null) {
                        listener.onConvertFailed("convertPcm2Wav task isCancelled>warn!");
                    }
                } else {
                    if (listener != null) {
                        listener.onConvertSuccess(wavFilePath);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 获取wav录音参数
     *
     * @param sampleRate 采样率
     * @param channels   声道数
     * @param bitNum     采样位数
     * @return wav录音参数
     */
    public static AudioRecordConfig.RecordParams getWavParams(int sampleRate, int channels, int bitNum) {
        //创建wav录音参数
        return PcmRecorder.createParams(sampleRate, channels, bitNum);
    }

    /**
     * 转换结果监听器接口
     */
    public interface ConvertResultListener {

        /**
         * Receives the absolute WAV path built in convert.
         */
        void onConvertSuccess(String outWavFilePath);

        void onConvertFailed(String description);
    }


}
