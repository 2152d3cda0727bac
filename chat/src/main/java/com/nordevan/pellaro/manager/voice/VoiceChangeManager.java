/*
 * Raises or lowers the pitch of a raw 16-bit mono PCM file by resampling it into a new file on a
 * worker thread. changeVoice picks a factor from PITCH by recorder type, runs resample, and posts
 * success or failure to the listener through a main-looper handler. resample holds the whole
 * source in memory while it writes the output.
 */
package com.nordevan.pellaro.manager.voice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.example.soundtouchdemo.voice.VoiceChanger;
import com.nordevan.pellaro.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 变声：把录音的PCM（16位单声道）按变声类型重采样，得到音调更高或更低的PCM文件.
 * 类型 1 男孩、2 大叔、3 女声、4 女孩；0 或其它类型不变.
 */
public class VoiceChangeManager {

    private static final String TAG = "VoiceChangeManager";
    /**
     * Indexed by recorder type; index 0 is never read, since types below 1 fall back to 1.0. A
     * factor above 1 shortens the output and raises the pitch; a factor below 1 lengthens it and
     * lowers the pitch.
     */
    private static final float[] PITCH = {1.0f, 1.3f, 0.8f, 1.2f, 1.5f};
    private static VoiceChangeManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VoiceChangeManager() {
    }

    public static synchronized VoiceChangeManager getInstance() {
        if (instance == null) {
            instance = new VoiceChangeManager();
        }
        return instance;
    }

    /**
     * 在后台线程变声，结果在主线程回调.
     *
     * @param srcPcm       原声PCM文件
     * @param destPcm      变声后的PCM文件
     * @param recorderType 变声类型
     */
    public void changeVoice(Activity activity, final String srcPcm, final String destPcm, final int recorderType,
                            final VoiceChanger.OnChangeListener listener) {
        if (listener != null) {
            // Runs on the caller's thread before the worker starts, so it always comes before the
            // success or fail call.
            listener.onChangeStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    // Types outside 1 to 4 give factor 1.0, which leaves pitch and length
                    // unchanged. Any exception, such as a missing source file, is logged and
                    // reported through onChangeFail.
                    float pitch = recorderType > 0 && recorderType < PITCH.length ? PITCH[recorderType] : 1.0f;
                    resample(srcPcm, destPcm, pitch);
                    ok = true;
                } catch (Exception e) {
                    LogUtils.error(TAG, "changeVoice failed:" + e);
                    ok = false;
                }
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (success) {
                            listener.onChangeSuccess();
                        } else {
                            listener.onChangeFail();
                        }
                    }
                });
            }
        }, "VoiceChange").start();
    }

    /**
     * Linear-interpolation resampling of 16-bit little-endian mono PCM by the given factor.
     */
    private static void resample(String src, String dest, float factor) throws Exception {
        InputStream in = new BufferedInputStream(new FileInputStream(src));
        byte[] data;
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            data = bytes.toByteArray();
        } finally {
            in.close();
        }
        int samples = data.length / 2;
        // Example: 1000 samples at factor 1.3 give (int) 769.2 = 769 output samples. An odd
        // trailing byte is dropped by the halving above, and an empty source yields an empty
        // output file.
        int outSamples = (int) (samples / factor);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
        try {
            for (int i = 0; i < outSamples; i++) {
                float pos = i * factor;
                int index = (int) pos;
                float frac = pos - index;
                int s0 = sampleAt(data, index, samples);
                int s1 = sampleAt(data, index + 1, samples);
                // At factor 1.3, output sample 1 reads pos 1.3, so index 1 and frac 0.3, and value
                // lies 0.3 of the way from sample 1 to sample 2.
                int value = Math.round(s0 + (s1 - s0) * frac);
                value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
                out.write(value & 0xff);
                out.write((value >> 8) & 0xff);
            }
        } finally {
            out.close();
        }
    }

    private static int sampleAt(byte[] data, int index, int samples) {
        // The last steps may ask for the sample past the end; the last sample is reused instead.
        // With no samples the index becomes -1 and 0 is returned.
        if (index >= samples) {
            index = samples - 1;
        }
        if (index < 0) {
            return 0;
        }
        // The low byte is masked to unsigned and the high byte keeps its sign, which gives
        // little-endian order.
        return (short) ((data[index * 2] & 0xff) | (data[index * 2 + 1] << 8));
    }
}
