/*
 * Switches call audio onto a connected Bluetooth headset's SCO link and back. start() marks a call
 * as watched and opens SCO when a headset is already connected; routeAudioToBluetooth turns the
 * speaker off, opens SCO and posts EventChangeToBluetoothPlay(true) when the audio manager reports
 * SCO on; stopBluetoothAudio and resetAudio close it and post the false event. The started and
 * scoStarted flags are plain fields with no locking, and the adapter and audio-manager lookups
 * return null, and the connection check false, when the context, adapter or permission is missing.
 */
package com.nordevan.pellaro.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.event.EventChangeToBluetoothPlay;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

/**
 * Routes call audio to a connected Bluetooth headset (SCO) and back.
 */
public class BluetoothManager {

    private static final String TAG = "BluetoothManager";

    private static volatile BluetoothManager instance;

    /**
     * Lazy double-checked creation; the volatile field makes the built instance visible to other
     * threads.
     */
    public static BluetoothManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothManager.class) {
                if (instance == null) {
                    instance = new BluetoothManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set by start and cleared only by resetAudio; only isStarted reads it.
     */
    private boolean started;
    /**
     * Set by startSco and cleared by stopBluetoothAudio; isScoReady also needs the system's SCO
     * flag.
     */
    private boolean scoStarted;

    private BluetoothManager() {
    }

    private AudioManager audioManager() {
        Context context = VanishApplication.getAppContext();
        // Without an application context this yields null, which every caller treats as nothing to
        // do.
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private BluetoothAdapter adapter() {
        // Any exception is logged and treated as having no adapter.
        try {
            return BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            LogUtils.e(TAG, "no bluetooth adapter: " + e.getMessage());
            return null;
        }
    }

    /** Starts watching the headset for a call; audio goes to it when one is connected. */
    public void start() {
        started = true;
        if (isBluetoothConnected()) {
            startSco();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** A headset (HFP) is connected. */
    public boolean isBluetoothConnected() {
        BluetoothAdapter adapter = adapter();
        // A missing or disabled adapter counts as not connected, without querying the headset
        // profile.
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        try {
            return adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            LogUtils.e(TAG, "no bluetooth permission: " + e.getMessage());
            return false;
        }
    }

    /** Call audio currently goes through the headset. */
    public boolean isAudioOnBluetooth() {
        AudioManager am = audioManager();
        return am != null && am.isBluetoothScoOn();
    }

    public boolean isBluetoothAudioOn() {
        return isAudioOnBluetooth();
    }

    public boolean isScoReady() {
        return scoStarted && isAudioOnBluetooth();
    }

    /** Opens the SCO link to the connected headset. */
    public void startSco() {
        AudioManager am = audioManager();
        // Does nothing unless a headset is connected, so start() and routing never open SCO
        // without one.
        if (am == null || !isBluetoothConnected()) {
            return;
        }
        // Communication mode is set before SCO starts, as Android voice calls over SCO expect.
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        am.startBluetoothSco();
        am.setBluetoothScoOn(true);
        scoStarted = true;
    }

    /**
     * Moves audio to the headset.
     *
     * @return true when audio now goes there
     */
    public boolean routeAudioToBluetooth() {
        if (!isBluetoothConnected()) {
            return false;
        }
        AudioManager am = audioManager();
        if (am == null) {
            return false;
        }
        // The speaker is turned off first, so it does not keep the audio once SCO is up.
        am.setSpeakerphoneOn(false);
        startSco();
        // The result is whatever the audio manager reports right after startSco; the event is
        // posted only when that is true.
        boolean on = am.isBluetoothScoOn();
        if (on) {
            EventBus.getDefault().post(new EventChangeToBluetoothPlay(true));
        }
        return on;
    }

    /** Moves audio away from the headset. */
    public void stopBluetoothAudio() {
        AudioManager am = audioManager();
        if (am == null) {
            return;
        }
        // Also checks the system flag, so SCO that is on without scoStarted is closed too; the
        // false event is posted only when something was closed.
        if (scoStarted || am.isBluetoothScoOn()) {
            am.setBluetoothScoOn(false);
            am.stopBluetoothSco();
            scoStarted = false;
            EventBus.getDefault().post(new EventChangeToBluetoothPlay(false));
        }
    }

    /**
     * Ends the call's audio setup.
     *
     * @param normalMode also puts the audio mode back to normal
     */
    public void resetAudio(boolean normalMode) {
        // started is cleared even when there is no audio manager; the mode goes back to normal
        // only when asked.
        stopBluetoothAudio();
        AudioManager am = audioManager();
        if (am != null && normalMode) {
            am.setMode(AudioManager.MODE_NORMAL);
        }
        started = false;
    }
}
