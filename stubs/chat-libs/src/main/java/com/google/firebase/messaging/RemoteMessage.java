// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase, not served for the support
// library): a push message with its data pairs and an optional notification.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_MESSAGE_ID = "google.message_id";
    public static final String EXTRA_NOTIFICATION_TITLE = "gcm.notification.title";
    public static final String EXTRA_NOTIFICATION_BODY = "gcm.notification.body";

    /** The visible part of a push. */
    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final Map<String, String> data;
    private final String from;
    private final String messageId;
    private final Notification notification;

    public RemoteMessage(String from, String messageId, Map<String, String> data, Notification notification) {
        this.from = from;
        this.messageId = messageId;
        this.data = data != null ? data : Collections.<String, String>emptyMap();
        this.notification = notification;
    }

    /** Builds a message from a push intent's extras: every string extra is a data pair. */
    public static RemoteMessage fromBundle(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        String title = null;
        String body = null;
        String from = null;
        String id = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                if (!(v instanceof String)) {
                    continue;
                }
                if (EXTRA_NOTIFICATION_TITLE.equals(key)) {
                    title = (String) v;
                } else if (EXTRA_NOTIFICATION_BODY.equals(key)) {
                    body = (String) v;
                } else if (EXTRA_FROM.equals(key)) {
                    from = (String) v;
                } else if (EXTRA_MESSAGE_ID.equals(key)) {
                    id = (String) v;
                } else {
                    // Every other string extra becomes data here, including other gcm. and google.
                    // keys; Firebase's getData leaves such reserved keys out.
                    data.put(key, (String) v);
                }
            }
        }
        Notification n = title != null || body != null ? new Notification(title, body) : null;
        return new RemoteMessage(from, id, data, n);
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public Notification getNotification() {
        return notification;
    }
}
