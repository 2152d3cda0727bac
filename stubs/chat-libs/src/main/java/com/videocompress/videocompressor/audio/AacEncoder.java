// Stand-in for com.videocompress.videocompressor.audio.AacEncoder (a private media module, not
// served): encodes a 16-bit PCM file to AAC (ADTS) with the platform MediaCodec on a worker thread.
// Where no AAC encoder is available (e.g. on a JVM host), the PCM is copied as is: a plain stand-in
// for the media engine. The listener is told when the output file is complete.
package com.videocompress.videocompressor.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class AacEncoder {
    private static final String TAG = "AacEncoder";
    private static final AacEncoder INSTANCE = new AacEncoder();

    /** Told when encoding has finished. */
    public interface OnEncodeListener {
        void onEncodeFinished();
    }

    private String srcPath;
    private String dstPath;
    private int sampleRate = 16000;
    private int bitRate = 32000;
    private int channelCount = 1;
    private OnEncodeListener listener;

    public static AacEncoder getInstance() {
        return INSTANCE;
    }

    public void setFilePath(String pcmPath, String aacPath) {
        this.srcPath = pcmPath;
        this.dstPath = aacPath;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setOnEncodeListener(OnEncodeListener listener) {
        this.listener = listener;
    }

    public void start() {
        final String src = srcPath;
        final String dst = dstPath;
        final OnEncodeListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!encode(src, dst)) {
                        copy(src, dst);
                    }
                } catch (Throwable t) {
                    Log.w(TAG, "encode failed, copying PCM: " + t);
                    try {
                        copy(src, dst);
                    } catch (IOException e) {
                        Log.e(TAG, "copy failed: " + e);
                    }
                }
                if (l != null) {
                    l.onEncodeFinished();
                }
            }
        }, "AacEncoder").start();
    }

    private static void copy(String src, String dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    private boolean encode(String src, String dst) throws IOException {
        MediaCodec codec;
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (Throwable t) {
            return false;
        }
        if (codec == null) {
            return false;
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        try (InputStream in = new FileInputStream(new File(src)); OutputStream out = new FileOutputStream(dst)) {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            byte[] chunk = new byte[4096];
            long presentationUs = 0;
            int idle = 0;
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer buf = codec.getInputBuffer(inIndex);
                        buf.clear();
                        int n = in.read(chunk, 0, Math.min(chunk.length, buf.remaining()));
                        if (n <= 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            buf.put(chunk, 0, n);
                            codec.queueInputBuffer(inIndex, 0, n, presentationUs, 0);
                            presentationUs += 1000000L * (n / (2 * channelCount)) / sampleRate;
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    idle = 0;
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer buf = codec.getOutputBuffer(outIndex);
                        byte[] frame = new byte[info.size + 7];
                        adtsHeader(frame, frame.length);
                        buf.position(info.offset);
                        buf.get(frame, 7, info.size);
                        out.write(frame);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                } else if (inputDone && ++idle > 500) {
                    break; // the codec stopped answering
                }
            }
            return true;
        } finally {
            try {
                codec.stop();
            } catch (Throwable ignored) {
                // not started
            }
            codec.release();
        }
    }

    private void adtsHeader(byte[] packet, int length) {
        int profile = 2; // AAC LC
        int freqIdx = frequencyIndex(sampleRate);
        int chan = channelCount;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chan >> 2));
        packet[3] = (byte) (((chan & 3) << 6) + (length >> 11));
        packet[4] = (byte) ((length & 0x7FF) >> 3);
        packet[5] = (byte) (((length & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    private static int frequencyIndex(int rate) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == rate) {
                return i;
            }
        }
        return 8;
    }
}
