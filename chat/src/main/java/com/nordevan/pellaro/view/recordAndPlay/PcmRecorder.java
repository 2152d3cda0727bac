/*
 * Records raw PCM from the microphone on a background thread. start opens an AudioRecord and
 * spawns a thread that copies buffers into the file while the volatile recording flag is true.
 * stop clears the flag, waits up to one second for the thread, frees the AudioRecord, and deletes
 * the file when keepFile is false. A successful start resets keepFile to true, so setKeepFile only
 * counts when it is called between start and stop; cancel does this for you.
 */
package com.nordevan.pellaro.view.recordAndPlay;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.nordevan.pellaro.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records raw PCM from the microphone into a file of the app's cache (audio/*.pcm), with the
 * sample rate, channels and bits given; on a thread of its own.
 */
public class PcmRecorder {

    private static final String TAG = "PcmRecorder";
    private static PcmRecorder instance;

    private AudioRecord audioRecord;
    private Thread thread;
    /**
     * This flag is written on the caller's thread and read by the writer thread on each loop, so
     * it is volatile.
     */
    private volatile boolean recording;
    private boolean keepFile = true;
    private String path;

    private PcmRecorder() {
    }

    public static synchronized PcmRecorder getInstance() {
        if (instance == null) {
            instance = new PcmRecorder();
        }
        return instance;
    }

    public static AudioRecordConfig.RecordParams createParams(int sampleRate, int channels, int bitNum) {
        return new AudioRecordConfig.RecordParams(sampleRate, channels, bitNum);
    }

    /** Whether stop keeps the file (false: it is deleted). */
    public synchronized void setKeepFile(boolean keepFile) {
        this.keepFile = keepFile;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getRecordFilePath() {
        return path;
    }

    public String getPath() {
        return path;
    }

    public synchronized void start(Context context, AudioRecordConfig.RecordParams params) {
        // A recording still running is cancelled, and its file deleted, before a new one starts.
        if (recording) {
            cancel();
        }
        if (params == null) {
            // hasPermission passes null, which gives 16 kHz, mono, 16-bit.
            params = createParams(16000, 1, 16);
        }
        File dir = new File(context.getApplicationContext().getCacheDir(), "audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        path = new File(dir, System.currentTimeMillis() + ".pcm").getAbsolutePath();
        // Only a value of 2 selects stereo and only 8 selects 8-bit; any other value gives mono or
        // 16-bit.
        int channelConfig = params.getChannels() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = params.getBitNum() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int minBuffer = AudioRecord.getMinBufferSize(params.getSampleRate(), channelConfig, encoding);
        // getMinBufferSize returns a negative error code for unsupported settings. A minimum of
        // 1280 gives 2560 bytes, while an error at 16 kHz falls back to 16000 * 2 = 32000 bytes.
        final int bufferSize = minBuffer > 0 ? minBuffer * 2 : params.getSampleRate() * 2;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, params.getSampleRate(), channelConfig, encoding, bufferSize);
            // An AudioRecord that did not initialise makes startRecording throw
            // IllegalStateException, which is caught here.
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "start failed:" + e);
            // On failure there is no thread, recording stays false, and path names a file that was
            // never written.
            releaseRecord();
            return;
        }
        recording = true;
        keepFile = true;
        // The thread works on these copies, not the fields, so a later start does not redirect it.
        final AudioRecord record = audioRecord;
        final String file = path;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try (FileOutputStream out = new FileOutputStream(file)) {
                    while (recording) {
                        int read = record.read(buffer, 0, buffer.length);
                        // A positive count is written out, a negative error code ends the loop,
                        // and zero waits 10 ms before reading again.
                        if (read > 0) {
                            out.write(buffer, 0, read);
                        } else if (read < 0) {
                            break;
                        } else {
                            Thread.sleep(10);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    // An I/O error or interrupt clears the flag, but stop is still needed to free
                    // the AudioRecord.
                    recording = false;
                    LogUtils.error(TAG, "record failed:" + e);
                }
            }
        }, "pcm-recorder");
        thread.start();
    }

    /** Ends the recording; the file stays unless setKeepFile(false) was called. */
    public synchronized void stop() {
        // Clearing the flag first lets the thread leave its loop after its current read.
        recording = false;
        if (thread != null) {
            try {
                // The one-second join bounds how long stop blocks the caller.
                thread.join(1000);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        releaseRecord();
        // The file is deleted only when keepFile was cleared, by setKeepFile(false) or by cancel.
        if (!keepFile && path != null) {
            new File(path).delete();
            path = null;
        }
    }

    /** Ends the recording and deletes the file. */
    public synchronized void cancel() {
        keepFile = false;
        stop();
    }

    public synchronized boolean hasPermission(Context context) {
        // On success this leaves a real recording running, which the caller must stop or cancel.
        if (!recording) {
            start(context, null);
        }
        return recording;
    }

    private void releaseRecord() {
        if (audioRecord != null) {
            try {
                // stop throws if recording never began; release still runs.
                audioRecord.stop();
            } catch (RuntimeException ignored) {
                // not started
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
