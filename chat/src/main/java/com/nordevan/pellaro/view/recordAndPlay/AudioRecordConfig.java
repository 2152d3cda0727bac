package com.nordevan.pellaro.view.recordAndPlay;

import android.content.Context;

/**
 * The voice recorder a record button uses, by type: 0 records AAC (AacRecorder), 1 raw PCM
 * (PcmRecorder); and the PCM recording parameters.
 */
public class AudioRecordConfig {

    public static final int TYPE_AAC = 0;
    public static final int TYPE_PCM = 1;

    /** Sample rate (Hz), channels and bits per sample of a PCM recording. */
    public static class RecordParams {
        private final int sampleRate;
        private final int channels;
        private final int bitNum;

        public RecordParams(int sampleRate, int channels, int bitNum) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.bitNum = bitNum;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getChannels() {
            return channels;
        }

        public int getBitNum() {
            return bitNum;
        }
    }

    private final int type;

    private AudioRecordConfig(int type) {
        this.type = type;
    }

    public static AudioRecordConfig forType(int type) {
        return new AudioRecordConfig(type == TYPE_PCM ? TYPE_PCM : TYPE_AAC);
    }

    public int getType() {
        return type;
    }

    /** Starts recording (when not already); true when the microphone could be opened. */
    public boolean hasPermission(Context context) {
        return type == TYPE_PCM ? PcmRecorder.getInstance().hasPermission(context) : AacRecorder.getInstance().hasPermission(context);
    }

    public String getPath() {
        return type == TYPE_PCM ? PcmRecorder.getInstance().getPath() : AacRecorder.getInstance().getPath();
    }

    /** Ends the recording; keepFile false deletes it. */
    public void stop(boolean keepFile) {
        if (type == TYPE_PCM) {
            PcmRecorder.getInstance().setKeepFile(keepFile);
            PcmRecorder.getInstance().stop();
        } else if (keepFile) {
            AacRecorder.getInstance().stop();
        } else {
            AacRecorder.getInstance().cancel();
        }
    }

    public void release() {
        if (type == TYPE_PCM) {
            PcmRecorder.getInstance().stop();
        } else {
            AacRecorder.getInstance().release();
        }
    }

    public void cancel() {
        if (type == TYPE_PCM) {
            PcmRecorder.getInstance().cancel();
        } else {
            AacRecorder.getInstance().cancel();
        }
    }
}
