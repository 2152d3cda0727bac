/*
 * Keeps one shared MediaPlayer for the whole app. Every play overload ends in the six-argument
 * play, which stops the current player, applies streamType, sets the path or else the URI,
 * prepares synchronously and starts. Only a started player is stored in the player field. The
 * static controls act on the shared instance without creating it. The static pause sets paused,
 * which is the only state in which resume, restore and onHostResume restart playback.
 */
package com.nordevan.pellaro.view.recordAndPlay;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * Plays one voice message / sound at a time (a file path or a URI), on the speaker or the earpiece
 * (loop: play in a loop, e.g. ring tones); a new play stops the current one.
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    /** Told when the player could not be prepared. */
    public interface ExceptionListener {
        void onException();
    }

    /** Gets the measured length of a sound file (ms). */
    public interface OnDurationListener {
        void onDuration(int duration);
    }

    private static AudioPlayer instance;

    private MediaPlayer player;
    /**
     * This is true only after pause stopped a player that was playing, so resume never restarts a
     * sound that finished or was stopped.
     */
    private boolean paused;
    private String currentSource;
    /**
     * The music stream is the default. Only the speaker overload changes it, and only for the span
     * of its own call.
     */
    private int streamType = AudioManager.STREAM_MUSIC;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    /**
     * This can be false while an instance exists, for example before the first play or after a
     * failed one.
     */
    public static synchronized boolean isInitialized() {
        return instance != null && instance.player != null;
    }

    public static synchronized boolean isPlaying() {
        return instance != null && instance.player != null && instance.player.isPlaying();
    }

    public void play(String path, Uri uri, boolean loop, MediaPlayer.OnCompletionListener completion) {
        play(path, uri, loop, completion, null, null);
    }

    public synchronized void play(String path, Uri uri, boolean loop, MediaPlayer.OnCompletionListener completion,
                                  MediaPlayer.OnErrorListener error, ExceptionListener exception) {
        // Stopping first keeps a single player alive at a time.
        stopCurrent();
        Context c = VanishApplication.getAppContext();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(streamType);
            // A path wins over a URI. With both null, the IllegalArgumentException lands in the
            // catch below and is reported through the exception listener.
            if (path != null) {
                mp.setDataSource(path);
                currentSource = path;
            } else if (uri != null) {
                mp.setDataSource(c, uri);
                currentSource = uri.toString();
            } else {
                throw new IllegalArgumentException("nothing to play");
            }
            mp.setLooping(loop);
            if (completion != null) {
                mp.setOnCompletionListener(completion);
            }
            if (error != null) {
                mp.setOnErrorListener(error);
            }
            // prepare blocks while the source loads, and it does so while holding the instance
            // lock.
            mp.prepare();
            mp.start();
            player = mp;
            paused = false;
        } catch (Exception e) {
            LogUtils.e(TAG, "play: " + e);
            mp.release();
            player = null;
            if (exception != null) {
                exception.onException();
            }
        }
    }

    /** As the six-argument play, then seeks to startMs when it is above 0. */
    public synchronized void play(String path, Uri uri, boolean loop, MediaPlayer.OnCompletionListener completion,
                                  MediaPlayer.OnErrorListener error, ExceptionListener exception, int startMs) {
        play(path, uri, loop, completion, error, exception);
        // The seek runs only when play stored a player. A startMs of 1500 starts the sound and
        // then jumps to 1.5 s, while 0 plays from the beginning.
        if (startMs > 0 && player != null) {
            try {
                player.seekTo(startMs);
            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "seekTo: " + e);
            }
        }
    }

    /** Plays on the speaker (true) or the earpiece; the last argument is unused (0). */
    public synchronized void play(String path, Uri uri, boolean loop, MediaPlayer.OnCompletionListener completion,
                                  MediaPlayer.OnErrorListener error, ExceptionListener exception, boolean speaker, int unused) {
        AudioManager am = (AudioManager) VanishApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            // Speakerphone routing is system state and is left as set after this call.
            am.setSpeakerphoneOn(speaker);
        }
        // The speaker uses the music stream; the earpiece uses the voice-call stream.
        streamType = speaker ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        try {
            play(path, uri, loop, completion, error, exception);
        } finally {
            // The finally block restores the music stream even if play threw, so later plays
            // through other overloads are not routed to the earpiece.
            streamType = AudioManager.STREAM_MUSIC;
        }
    }

    public synchronized void stopCurrent() {
        if (player != null) {
            try {
                // stop throws IllegalStateException in some player states. The player is released
                // anyway.
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started
            }
            player.release();
            player = null;
        }
        paused = false;
        currentSource = null;
    }

    public synchronized void resume() {
        if (player != null && paused) {
            player.start();
            paused = false;
        }
    }

    public synchronized void restore() {
        resume();
    }

    public synchronized int getCurrentPosition() {
        // With no player this returns 0.
        return player == null ? 0 : player.getCurrentPosition();
    }

    /** Measures the length of the sound file. */
    public void getDuration(String path, OnDurationListener listener) {
        // Runs on the caller's thread and calls the listener before returning. The duration
        // metadata string, such as "3520", becomes 3520 ms, while a missing or unparsable value
        // gives 0.
        int duration = 0;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = d == null ? 0 : Integer.parseInt(d);
        } catch (Exception e) {
            LogUtils.w(TAG, "getDuration: " + e);
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
        if (listener != null) {
            listener.onDuration(duration);
        }
    }

    /** Headset plugged / unplugged: the playback goes on on the new route. */
    public void onHeadsetChanged() {
        // Only writes a debug log; the player is left as it is.
        LogUtils.d(TAG, "onHeadsetChanged");
    }

    /** The playing screen came back: a paused playback goes on. */
    public void onHostResume() {
        resume();
    }

    // ------------------------------------------------------------ static controls

    public static synchronized void pause() {
        // The isPlaying check means paused is set only when something was actually playing.
        if (instance != null && instance.player != null && instance.player.isPlaying()) {
            instance.player.pause();
            instance.paused = true;
        }
    }

    public static void pausePlayer() {
        pause();
    }

    public static synchronized void stop() {
        // With no instance this does nothing and creates none.
        if (instance != null) {
            instance.stopCurrent();
        }
    }

    public static void stopAll() {
        stop();
    }

    public static void stopPlayer() {
        stop();
    }

    public static void stopPlaying() {
        stop();
    }

    public static void reset() {
        stop();
    }

    public static synchronized void release() {
        stop();
        // Dropping the instance means the next getInstance builds a fresh player holder.
        instance = null;
    }

    public static void releasePlayer() {
        release();
    }
}
