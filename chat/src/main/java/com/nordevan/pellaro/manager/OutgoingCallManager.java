package com.nordevan.pellaro.manager;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.call.CallManager;
import com.nordevan.pellaro.utils.LogUtils;

import org.linphone.core.LinphoneCall;

/**
 * Places one-to-one calls from the call screen: an INVITE to the other account (or to a common
 * SIP address) through the SIP core.
 */
public class OutgoingCallManager {

    private static final String TAG = "OutgoingCallManager";

    private static volatile OutgoingCallManager instance;

    public static OutgoingCallManager getInstance() {
        if (instance == null) {
            synchronized (OutgoingCallManager.class) {
                if (instance == null) {
                    instance = new OutgoingCallManager();
                }
            }
        }
        return instance;
    }

    private OutgoingCallManager() {
    }

    /**
     * @param video             true for a video call
     * @param displayName       the name to show as the caller, null for the account's own
     * @param commonCallAddress a full SIP address to call instead of the account, or null
     * @return the placed call, or null when it could not be placed
     */
    public LinphoneCall placeCall(Context context, String remoteCode, String remoteName, boolean video,
                                  String displayName, String commonCallAddress) {
        if (TextUtils.isEmpty(remoteCode) && TextUtils.isEmpty(commonCallAddress)) {
            LogUtils.e(TAG, "placeCall: nobody to call");
            return null;
        }
        return CallManager.getInstance().makeCall(context, remoteCode, remoteName, video, false,
                displayName, commonCallAddress);
    }
}
