package com.nordevan.pellaro.core;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;

/**
 * Media changes on the call in progress.
 */
public class CallMediaHelper {

    private static volatile CallMediaHelper instance;

    public static CallMediaHelper getInstance() {
        if (instance == null) {
            synchronized (CallMediaHelper.class) {
                if (instance == null) {
                    instance = new CallMediaHelper();
                }
            }
        }
        return instance;
    }

    private CallMediaHelper() {
    }

    /**
     * Re-negotiates the current call with video on, so a changed camera or window takes effect.
     *
     * @return true when an update was sent
     */
    public boolean refreshVideo() {
        LinphoneCore lc = CoreHolder.getLc();
        if (lc == null) {
            return false;
        }
        LinphoneCall call = lc.getCurrentCall();
        if (call == null) {
            return false;
        }
        LinphoneCallParams params = lc.createCallParams(call);
        params.setVideoEnabled(true);
        lc.updateCall(call, params);
        return true;
    }
}
