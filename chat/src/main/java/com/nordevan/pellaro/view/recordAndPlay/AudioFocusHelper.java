/*
 * Asks the system AudioManager for transient audio focus on the music stream and gives it back,
 * passing the same listener object to both calls so the release matches the request.
 */
package com.nordevan.pellaro.view.recordAndPlay;

import android.content.Context;
import android.media.AudioManager;

/**
 * 录音时占用音频焦点（让其它播放暂停），录完放弃.
 */
public class AudioFocusHelper {

    private final AudioManager audioManager;
    /**
     * Focus changes are ignored; this listener exists only to pair the request with the abandon.
     */
    private final AudioManager.OnAudioFocusChangeListener listener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public AudioFocusHelper(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean request() {
        return audioManager != null && audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandon() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
        }
    }
}
