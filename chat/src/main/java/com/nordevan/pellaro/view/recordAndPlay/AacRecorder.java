/*
 * Records the microphone into an AAC file through one shared MediaRecorder. start builds a new
 * recorder that writes to a time-named file under the cache's audio folder; stop ends it and keeps
 * the file, and cancel ends it and deletes the file. The recording flag and the path are shared by
 * every call. hasPermission probes the microphone by actually starting a recording, which the
 * caller must later stop or cancel.
 */
package com.nordevan.pellaro.view.recordAndPlay;

import android.content.Context;
import android.media.MediaRecorder;

import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;

/**
 * AAC录音（单声道，ADTS格式的.aac文件）.
 */
public class AacRecorder {

    private static final String TAG = "AacRecorder";
    /**
     * 采样率（也是变声后AAC编码使用的值）.
     */
    private static final int SAMPLE_RATE = 16000;
    private static AacRecorder instance;

    private MediaRecorder mediaRecorder;
    private String path;
    private boolean recording = false;

    private AacRecorder() {
    }

    public static synchronized AacRecorder getInstance() {
        if (instance == null) {
            instance = new AacRecorder();
        }
        return instance;
    }

    /**
     * Returns the 16000 of SAMPLE_RATE.
     */
    public static int getAacEncodeBitRate() {
        return SAMPLE_RATE;
    }

    /**
     * 开始录音，文件放在应用缓存的audio目录.
     */
    public synchronized void start(Context context) {
        // A recording that is still open is cancelled, so its file is deleted before a new one
        // starts.
        if (recording) {
            cancel();
        }
        File dir = new File(context.getApplicationContext().getCacheDir(), "audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        path = new File(dir, System.currentTimeMillis() + ".aac").getAbsolutePath();
        try {
            // MediaRecorder needs this order: audio source, then output format, then encoder and
            // its settings, then output file, prepare and start.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setAudioSamplingRate(SAMPLE_RATE);
            // 16000 * 2 gives an encoding bit rate of 32000 bits per second.
            mediaRecorder.setAudioEncodingBitRate(SAMPLE_RATE * 2);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
        } catch (Exception e) {
            LogUtils.error(TAG, "start failed:" + e);
            releaseRecorder();
            recording = false;
        }
    }

    /**
     * 能否录音：开始录音（已在录时直接返回），开始成功说明有麦克风权限.
     */
    public synchronized boolean hasPermission(Context context) {
        // On success the recording keeps running after this returns.
        if (!recording) {
            start(context);
        }
        return recording;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * 结束录音，文件保留.
     */
    public synchronized void stop() {
        if (mediaRecorder != null && recording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopping right after start gives no data.
                LogUtils.error(TAG, "stop failed:" + e);
            }
        }
        // The flag is cleared and the recorder freed even when stop threw, so a later start begins
        // from nothing.
        recording = false;
        releaseRecorder();
    }

    /**
     * 取消录音并删除文件.
     */
    public synchronized void cancel() {
        stop();
        // The path is cleared as well, so getPath returns null after a cancel.
        if (path != null) {
            new File(path).delete();
            path = null;
        }
    }

    /**
     * 录音结束后释放（未结束时先结束）.
     */
    public synchronized void release() {
        if (recording) {
            stop();
        }
        releaseRecorder();
    }

    public String getPath() {
        return path;
    }

    public String getRecordFilePath() {
        return path;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.release();
            } catch (Exception ignored) {
            }
            mediaRecorder = null;
        }
    }
}
