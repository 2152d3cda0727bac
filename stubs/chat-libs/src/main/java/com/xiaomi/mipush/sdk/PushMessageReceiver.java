// Stand-in for com.xiaomi.mipush.sdk.PushMessageReceiver (vendor SDK, not in any registry): a
// BroadcastReceiver that hands push intents to its callbacks, the way the push service would:
//  - action com.xiaomi.mipush.RECEIVE_MESSAGE with a MiPushMessage in extra "key_message":
//    onNotificationMessageClicked if it was notified, else onReceivePassThroughMessage;
//  - action com.xiaomi.mipush.MESSAGE_ARRIVED with "key_message": onNotificationMessageArrived;
//  - any of those actions or com.xiaomi.mipush.ERROR with a MiPushCommandMessage in extra
//    "key_command": onCommandResult, and for the "register" command onReceiveRegisterResult too.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";
    public static final String EXTRA_MESSAGE = "key_message";
    public static final String EXTRA_COMMAND = "key_command";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Object command = intent.getSerializableExtra(EXTRA_COMMAND);
        if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage cmd = (MiPushCommandMessage) command;
            onCommandResult(context, cmd);
            if ("register".equals(cmd.getCommand())) {
                onReceiveRegisterResult(context, cmd);
            }
            return;
        }
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (!(message instanceof MiPushMessage)) {
            return;
        }
        MiPushMessage msg = (MiPushMessage) message;
        if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            onNotificationMessageArrived(context, msg);
        } else if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            if (msg.isNotified()) {
                onNotificationMessageClicked(context, msg);
            } else {
                onReceivePassThroughMessage(context, msg);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
