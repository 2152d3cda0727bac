/*
 * Picks the audio route through AudioRouteManager's static methods in response to wired headset
 * plugs, bluetooth headset connections and the bluetooth adapter turning off. A bluetooth loss is
 * first reported with notifyBluetoothChanged(false), then falls back to a wired headset or the
 * speaker. A wired unplug falls back to bluetooth while it is still connected.
 */
package com.telnevio.core.manager.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnevio.core.utils.Logger;

/**
 * 耳机插拔广播：有线耳机插入/拔出、蓝牙耳机连接/断开、蓝牙开关，切换音频输出并通知AudioRouteManager的监听器。
 * Priority as in the rest of the audio code: bluetooth, then wired headset, then speaker.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    private static final String TAG = "HeadsetPlugReceiver";

    /**
     * Set before unregistering; a broadcast still queued after that is ignored.
     */
    private boolean released;

    public void setReleased(boolean released) {
        this.released = released;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (released || intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.info(TAG, "onReceive action=" + action);
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // The sticky broadcast delivered on registration only reports the current state.
            if (isInitialStickyBroadcast()) {
                return;
            }
            // The state extra is 1 when plugged; a missing extra reads as 0 and is handled like an
            // unplug.
            int state = intent.getIntExtra("state", 0);
            if (state == 1) {
                AudioRouteManager.switchToHeadset();
            } else if (AudioRouteManager.isBluetoothConnected()) {
                AudioRouteManager.switchToBluetooth();
            } else {
                AudioRouteManager.switchToSpeaker();
            }
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing state extra defaults to disconnected and so triggers the fallback, while
            // the connecting and disconnecting states change nothing.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                // Listeners learn of the new bluetooth state before the route moves to it.
                AudioRouteManager.notifyBluetoothChanged(true);
                AudioRouteManager.switchToBluetooth();
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                AudioRouteManager.notifyBluetoothChanged(false);
                switchToWiredOrSpeaker();
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Only the adapter turning off acts here; turning on changes no route until a headset
            // connection broadcast arrives.
            if (state == BluetoothAdapter.STATE_OFF) {
                AudioRouteManager.notifyBluetoothChanged(false);
                switchToWiredOrSpeaker();
            }
        }
    }

    /**
     * Fallback after bluetooth goes away: a wired headset that is still plugged in wins over the
     * speaker.
     */
    private void switchToWiredOrSpeaker() {
        if (AudioRouteManager.isWiredHeadsetConnected()) {
            AudioRouteManager.switchToHeadset();
        } else {
            AudioRouteManager.switchToSpeaker();
        }
    }
}
