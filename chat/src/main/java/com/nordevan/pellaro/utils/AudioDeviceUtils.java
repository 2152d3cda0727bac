/*
 * Switches the system audio between call mode and normal mode and turns the speakerphone on or
 * off, fetching the AudioManager from the application context on every call. A static prepared
 * flag records whether call mode was requested; prepareAudio sets it, resetAudio clears it, and
 * resetAudioRoute acts only while it is set.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.media.AudioManager;

import com.nordevan.pellaro.VanishApplication;

/**
 * Audio routing for calls: communication mode, speaker / earpiece.
 */
public class AudioDeviceUtils {

    private static final String TAG = "AudioDeviceUtils";
    private static boolean prepared;

    /**
     * Returns null while the application context is not yet available, and every caller then skips
     * the system call.
     */
    private static AudioManager am() {
        Context c = VanishApplication.getAppContext();
        return c == null ? null : (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isAudioPrepared() {
        return prepared;
    }

    /** Puts the audio into call (communication) mode. */
    public static void prepareAudio() {
        AudioManager am = am();
        if (am != null) {
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        // Set even when no AudioManager was found, so the flag follows requests rather than the
        // real system mode.
        prepared = true;
    }

    /** Back to normal mode with the speaker off. */
    public static void resetAudio() {
        AudioManager am = am();
        if (am != null) {
            am.setSpeakerphoneOn(false);
            am.setMode(AudioManager.MODE_NORMAL);
        }
        prepared = false;
    }

    public static void resetAudioRoute() {
        AudioManager am = am();
        // Outside call mode the speaker is left as it is.
        if (am != null && prepared) {
            am.setSpeakerphoneOn(false);
        }
    }

    public static int getAudioMode() {
        AudioManager am = am();
        // Without an AudioManager this reports normal mode.
        return am == null ? AudioManager.MODE_NORMAL : am.getMode();
    }

    public static boolean isSpeakerphoneOn() {
        AudioManager am = am();
        return am != null && am.isSpeakerphoneOn();
    }

    public static void enableSpeakerphone() {
        AudioManager am = am();
        if (am != null) {
            am.setSpeakerphoneOn(true);
        }
    }

    public static void disableSpeakerphone() {
        AudioManager am = am();
        if (am != null) {
            am.setSpeakerphoneOn(false);
        }
    }

    public static void switchToSpeaker() {
        LogUtils.d(TAG, "switchToSpeaker");
        enableSpeakerphone();
    }

    public static void switchToEarpiece() {
        LogUtils.d(TAG, "switchToEarpiece");
        disableSpeakerphone();
    }
}
