/*
 * Turns system phone-state broadcasts into the idle flag in CoreHolder and an
 * EventOtherCallReceive on the default EventBus. Ringing or off-hook marks the app busy and posts
 * true; idle marks it idle and posts false.
 */
package com.nordevan.pellaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.event.call.EventOtherCallReceive;
import com.ypy.eventbus.EventBus;

/**
 * Description : 其他手机呼叫接收者
 * 判断是否是其他手机的呼叫：
 * 通过此方式可以区分手机的呼入和sip呼入
 */
public class PhoneStateChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is read by the literal key "state". Any other value, or a missing extra
        // (null), matches no branch and changes nothing.
        String state = intent.getStringExtra("state");
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // 正在呼入/正在通话状态下
            CoreHolder.setIdle(false);
            EventBus.getDefault().post(new EventOtherCallReceive(true));
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // 挂断状态下
            CoreHolder.setIdle(true);
            EventBus.getDefault().post(new EventOtherCallReceive(false));
        }
    }
}
