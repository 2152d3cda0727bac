// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase, not served for the
// support library): a Service that turns an intent with action com.google.firebase.MESSAGING_EVENT
// into a callback, the way the push service would hand a message in: extra "message_type" =
// "deleted_messages" calls onDeletedMessages(), extra "token" (with no data) calls onNewToken, and
// otherwise the string extras become a RemoteMessage for onMessageReceived. Callbacks run on a
// worker thread, as the real service's do.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String EXTRA_MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String EXTRA_TOKEN = "token";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    /** Hands one push intent to the callbacks on this thread. */
    public void handleIntent(Intent intent) {
        if (intent == null || !ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        if (MESSAGE_TYPE_DELETED.equals(extras.getString(EXTRA_MESSAGE_TYPE))) {
            onDeletedMessages();
            return;
        }
        String token = extras.getString(EXTRA_TOKEN);
        if (token != null && extras.size() == 1) {
            FirebaseInstanceId.getInstance().setToken(token);
            onNewToken(token);
            return;
        }
        extras.remove(EXTRA_MESSAGE_TYPE);
        onMessageReceived(RemoteMessage.fromBundle(extras));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handleIntent(intent);
                } finally {
                    stopSelf(startId);
                }
            }
        }, "FirebaseMessaging").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
