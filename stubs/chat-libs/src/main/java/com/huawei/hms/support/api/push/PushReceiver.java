// Stand-in for com.huawei.hms.support.api.push.PushReceiver (vendor SDK, not in any registry): a
// BroadcastReceiver that hands push intents to its callbacks, the way the push service would:
//  - com.huawei.android.push.intent.REGISTRATION, extra "device_token" (String): onToken;
//  - com.huawei.android.push.intent.RECEIVE, extra "msg_data" (byte[]): onPushMsg;
//  - com.huawei.android.push.intent.CLICK: onEvent(NOTIFICATION_OPENED, extras), or
//    NOTIFICATION_CLICK_BTN when extra "click_btn" is true;
//  - com.huawei.intent.action.PUSH_STATE, extra "push_state" (boolean): onPushState.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_NOTIFICATION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MSG_DATA = "msg_data";
    public static final String EXTRA_CLICK_BTN = "click_btn";
    public static final String EXTRA_PUSH_STATE = "push_state";

    /** Notification events. */
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        switch (intent.getAction()) {
            case ACTION_TOKEN:
                onToken(context, extras.getString(EXTRA_TOKEN), extras);
                break;
            case ACTION_PUSH_MESSAGE:
                byte[] data = extras.getByteArray(EXTRA_MSG_DATA);
                onPushMsg(context, data != null ? data : new byte[0], extras);
                break;
            case ACTION_NOTIFICATION_CLICK:
                onEvent(context, extras.getBoolean(EXTRA_CLICK_BTN) ? Event.NOTIFICATION_CLICK_BTN : Event.NOTIFICATION_OPENED, extras);
                break;
            case ACTION_PUSH_STATE:
                onPushState(context, extras.getBoolean(EXTRA_PUSH_STATE));
                break;
            default:
                break;
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
