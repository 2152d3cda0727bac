// Stand-in for com.wei.android.lib.fingerprintidentify.base.BaseFingerprint (FingerprintIdentify's base, not
// served): holds the identify listener type the chat code implements.
package com.wei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {

    /** Identify listener: onSucceed() matched, onNotMatch(left) not matched with tries left, onFailed() failed for good. */
    public interface IdentifyListener {
        void onSucceed();

        void onNotMatch(int availableTimes);

        void onFailed();
    }
}
