/*
 * Gets the local lag level, 0 unknown or 1 to 5, on the UI thread.
 */
package com.zendanex.sdk.netquality.callback;

public interface LocalLagListener {
    void onLocalLagUpdate(int lagLevel);
}
