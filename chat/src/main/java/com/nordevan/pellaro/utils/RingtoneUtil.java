package com.nordevan.pellaro.utils;

import android.media.RingtoneManager;
import android.net.Uri;

/**
 * The sounds of calls: the ring of an outgoing call and the tone at its end.
 */
public class RingtoneUtil {

    public static String getOutgoingRingtone() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        return uri == null ? "" : uri.toString();
    }

    public static String getCallEndRingtone() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return uri == null ? "" : uri.toString();
    }
}
