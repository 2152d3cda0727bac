// Stand-in for com.wei.android.lib.fingerprintidentify.FingerprintIdentify (not served): identifies
// a fingerprint through the platform FingerprintManager. c() = usable (hardware and an enrolled
// finger), a(maxTimes, listener) = start, b() = resume, a() = cancel.
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.wei.android.lib.fingerprintidentify.b.a_2;

@SuppressWarnings("deprecation")
public class FingerprintIdentify {
    private final Context context;
    private FingerprintManager manager;
    private CancellationSignal cancel;
    private a_2.b listener;
    private int maxTimes;
    private int failedTimes;

    public FingerprintIdentify(Context context) {
        this.context = context;
        try {
            manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (RuntimeException e) {
            manager = null;
        }
    }

    /** Whether the device can identify a fingerprint now. */
    public boolean c() {
        try {
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Starts identifying, allowing maxTimes failed tries. */
    public void a(int maxTimes, a_2.b listener) {
        this.maxTimes = maxTimes;
        this.listener = listener;
        this.failedTimes = 0;
        b();
    }

    /** (Re)starts listening for a finger. */
    public void b() {
        if (!c() || listener == null) {
            return;
        }
        a();
        cancel = new CancellationSignal();
        try {
            manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    if (listener != null) {
                        listener.a();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    failedTimes++;
                    if (listener == null) {
                        return;
                    }
                    if (failedTimes >= maxTimes) {
                        a();
                        listener.b();
                    } else {
                        listener.a(maxTimes - failedTimes);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (listener != null && errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        listener.b();
                    }
                }
            }, null);
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.b();
            }
        }
    }

    /** Stops listening. */
    public void a() {
        if (cancel != null) {
            cancel.cancel();
            cancel = null;
        }
    }
}
