// Stand-in for com.wei.android.lib.fingerprintidentify.FingerprintIdentify (not served): identifies
// a fingerprint through the platform FingerprintManager: isFingerprintEnable() (hardware and an enrolled
// finger), startIdentify(maxTimes, listener), resumeIdentify(), cancelIdentify().
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

@SuppressWarnings("deprecation")
public class FingerprintIdentify {
    private final Context context;
    private FingerprintManager manager;
    private CancellationSignal cancel;
    private BaseFingerprint.IdentifyListener listener;
    private int maxTimes;
    private int failedTimes;

    public FingerprintIdentify(Context context) {
        this.context = context;
        try {
            // Only the platform FingerprintManager is used here, while the library also falls back
            // to vendor fingerprint SDKs, so on devices that only have such an SDK this stub
            // reports fingerprints as unavailable.
            manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (RuntimeException e) {
            manager = null;
        }
    }

    /** Whether the device can identify a fingerprint now. */
    public boolean isFingerprintEnable() {
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Starts identifying, allowing maxTimes failed tries. */
    public void startIdentify(int maxTimes, BaseFingerprint.IdentifyListener listener) {
        this.maxTimes = maxTimes;
        this.listener = listener;
        this.failedTimes = 0;
        resumeIdentify();
    }

    /** (Re)starts listening for a finger. */
    public void resumeIdentify() {
        if (!isFingerprintEnable() || listener == null) {
            return;
        }
        cancelIdentify();
        cancel = new CancellationSignal();
        try {
            manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    if (listener != null) {
                        listener.onSucceed();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    failedTimes++;
                    if (listener == null) {
                        return;
                    }
                    if (failedTimes >= maxTimes) {
                        cancelIdentify();
                        listener.onFailed();
                    } else {
                        listener.onNotMatch(maxTimes - failedTimes);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (listener != null && errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        listener.onFailed();
                    }
                }
            }, null);
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /** Stops listening. */
    public void cancelIdentify() {
        if (cancel != null) {
            cancel.cancel();
            cancel = null;
        }
    }
}
