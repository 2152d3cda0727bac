package com.nordevan.pellaro.callback;

/**
 * Told when the VPN mode was switched on or off.
 */
public interface VpnCallback {
    void onVpnStateChanged();
}
