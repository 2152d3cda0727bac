package com.nordevan.pellaro.manager;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.nordevan.pellaro.service.CallService;

/**
 * Whether a call is going on: an app call (the call service runs) or a phone call.
 */
public class CallStateChecker {

    /** An app call is running. */
    public static boolean isInCall(Context context) {
        return context != null && CallService.isInCall(context);
    }

    /** An app call is running in the given group (conference). */
    public static boolean isInCall(Context context, String groupCode) {
        if (!isInCall(context) || groupCode == null) {
            return false;
        }
        ConferenceManager cm = ConferenceManager.getInstance();
        return cm != null && cm.isConferenceExist() && groupCode.equals(cm.getCurrentConferenceCode());
    }

    /** An app call or a phone call is running (recording must not start). */
    public static boolean isCalling(Context context) {
        if (isInCall(context)) {
            return true;
        }
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                return true;
            }
        } catch (SecurityException ignored) {
            // no phone-state permission: fall back to the audio mode
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.getMode() == AudioManager.MODE_IN_CALL;
    }
}
