package com.nordevan.pellaro.event;

/**
 * Audio moved to (true) or away from (false) a Bluetooth headset.
 */
public class EventChangeToBluetoothPlay {

    private final boolean bluetooth;

    public EventChangeToBluetoothPlay(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }
}
