/*
 * Receives FCM messages for the app. A data message's "payload" entry goes to
 * PushMessageHandler.handle. If the handler reports it handled the message, processing stops.
 * Otherwise, and also for messages with no data, only a notification body is logged when one is
 * present. Deleted-message and new-token callbacks do nothing beyond logging.
 */
package com.nordevan.pellaro.fcm;

import android.util.Log;

import com.nordevan.pellaro.utils.LogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * @description:モバイルからFCMサーバで送られるメッセージを受けるService
 */

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "AppFirebaseMessaging";

    /**
     * message deletion occurred.
     * メッセージがサーバー上で削除されはった場合に呼び出される
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

        LogUtils.info(TAG, "onDeletedMessages!");
    }


    /**
     * 受信したメッセージを処理する
     *
     * @param remoteMessage remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A null message is logged and ignored. The superclass call above has already received it.
        if (remoteMessage == null) {
            Log.e(TAG, "onMessageReceived:remoteMessage is null>>error!");
            return;
        }
        LogUtils.info(TAG, "onMessageReceived: " + remoteMessage.getData());
        // An empty data map skips the payload handling and goes straight to the notification
        // check.
        if (remoteMessage.getData().size() > 0) {
            // If there is no "payload" key this is null, and it is passed to the handler
            // unchanged.
            String messageStr = remoteMessage.getData().get("payload");
            boolean handled = PushMessageHandler.handle(this, TAG, messageStr);
            // An unhandled data message falls through to the notification logging below.
            if (handled) {
                LogUtils.info(TAG, "onMessageReceived:mesaage handled!");
                return;
            }
            //TODO 如果客户端需要特殊处理此处需要添加其他的消息分发的处理

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtils.info(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
    @Override
    public void onNewToken(String s)
    {
        // The new token is only logged here and is not stored or sent from this method.
        super.onNewToken(s);
        LogUtils.error(TAG, "onNewToken!");
    }
}
