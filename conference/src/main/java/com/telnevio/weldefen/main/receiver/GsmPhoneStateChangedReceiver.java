/*
 * Listens for phone call state broadcasts and turns an incoming or active call into a JoinEvent
 * posted on the default EventBus, so subscribers elsewhere can react to the call.
 */
package com.telnevio.weldefen.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.event.payload.JoinEvent;

import org.greenrobot.eventbus.EventBus;

public class GsmPhoneStateChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Logger.d("GsmPhoneStateChangedRec", "onReceive extraState=" + extraState);
        // Ringing and off-hook both post; idle, and a missing state extra (null matches neither
        // constant), post nothing.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
            EventBus.getDefault().post(new JoinEvent());
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(extraState)) {
            // idle state: nothing to do
        }
    }

}
