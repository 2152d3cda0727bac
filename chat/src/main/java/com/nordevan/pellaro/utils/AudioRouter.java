package com.nordevan.pellaro.utils;

import android.app.Activity;
import android.media.AudioManager;

/**
 * Audio route of the call screens: call mode with the volume keys on the call stream, and the
 * earpiece mode of voice meetings.
 */
public class AudioRouter {

    public static void setupAudioRoute(Activity activity) {
        if (activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
        AudioDeviceUtils.prepareAudio();
    }

    public static void resetRoute() {
        AudioDeviceUtils.resetAudio();
    }

    public static void startEarpieceMode(Activity activity) {
        setupAudioRoute(activity);
        AudioDeviceUtils.switchToEarpiece();
    }

    public static void stopEarpieceMode() {
        AudioDeviceUtils.switchToSpeaker();
    }
}
