package com.nordevan.pellaro.view.recordAndPlay;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * Plays the call tones (dialling, call end): one sound at a time, from a file path or a URI, on
 * the speaker or the earpiece.
 */
public class RecordPlayer {

    private static final String TAG = "RecordPlayer";

    private static volatile RecordPlayer instance;

    private MediaPlayer mediaPlayer;

    public static RecordPlayer getInstance() {
        if (instance == null) {
            synchronized (RecordPlayer.class) {
                if (instance == null) {
                    instance = new RecordPlayer();
                }
            }
        }
        return instance;
    }

    private RecordPlayer() {
    }

    /**
     * @param path        a sound file, or null to play {@code uri}
     * @param looping     repeat the sound until stopped
     * @param speakerMode play on the speaker (music stream), else on the earpiece (call stream)
     */
    public void play(String path, Uri uri, boolean looping, MediaPlayer.OnCompletionListener onCompletionListener,
                     MediaPlayer.OnErrorListener onErrorListener, AudioPlayer.ExceptionListener exceptionListener,
                     boolean speakerMode) {
        play(path, uri, looping, onCompletionListener, onErrorListener, exceptionListener, speakerMode, false);
    }

    /**
     * @param untilStopped keep repeating until {@link #stop()} (a dialling tone)
     */
    public synchronized void play(String path, Uri uri, boolean looping, MediaPlayer.OnCompletionListener onCompletionListener,
                                  MediaPlayer.OnErrorListener onErrorListener, AudioPlayer.ExceptionListener exceptionListener,
                                  boolean speakerMode, boolean untilStopped) {
        stopPlayer();
        Context context = VanishApplication.getAppContext();
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(speakerMode ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);
            if (!TextUtils.isEmpty(path)) {
                player.setDataSource(path);
            } else if (uri != null && context != null) {
                player.setDataSource(context, uri);
            } else {
                player.release();
                if (exceptionListener != null) {
                    exceptionListener.onException();
                }
                return;
            }
            player.setLooping(looping || untilStopped);
            if (onCompletionListener != null) {
                player.setOnCompletionListener(onCompletionListener);
            }
            if (onErrorListener != null) {
                player.setOnErrorListener(onErrorListener);
            }
            player.prepare();
            player.start();
            mediaPlayer = player;
        } catch (Exception e) {
            LogUtils.e(TAG, "play failed: " + e.getMessage());
            stopPlayer();
            if (player != null) {
                player.release();
            }
            if (exceptionListener != null) {
                exceptionListener.onException();
            }
        }
    }

    private synchronized void stopPlayer() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "stop failed: " + e.getMessage());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Stops the sound that plays. */
    public static void stop() {
        getInstance().stopPlayer();
    }

    /** Stops the sound and frees the player. */
    public static void release() {
        getInstance().stopPlayer();
    }
}
