package com.nordevan.pellaro.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.LauncherActivity;
import com.nordevan.pellaro.activity.call.NewCallActivity;
import com.nordevan.pellaro.database.biz.pojo.CalendarEventPojo;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Status-bar notifications of calls (the ongoing call, tapping it returns to the call screen),
 * of calendar reminders, and bookkeeping of the message notifications per chat.
 */
public class CallNotifier {

    private static final String TAG = "CallNotifier";
    public static final String CHANNEL_CALL = "call";
    public static final String CHANNEL_MESSAGE = "message";
    public static final String CHANNEL_CALENDAR = "calendar";
    private static final int CALENDAR_NOTIFICATION_BASE = 3000;

    private static CallNotifier instance;
    /** The chat open on screen, per notification type: its messages raise no notification. */
    private static final Map<String, String> CURRENT_CHATS = new HashMap<>();

    private final Context context;
    private final boolean outgoing;
    private final String remoteCode;
    private final String remoteName;
    private final int callType;
    private String tip;

    private CallNotifier(Context context, boolean outgoing, String remoteCode, String remoteName, int callType) {
        this.context = context.getApplicationContext();
        this.outgoing = outgoing;
        this.remoteCode = remoteCode;
        this.remoteName = remoteName;
        this.callType = callType;
    }

    /** The notifier of the running call; null when no call notification is shown. */
    public static synchronized CallNotifier getInstance() {
        return instance;
    }

    /** Creates the notification channels. */
    public static void start() {
        Context c = VanishApplication.getAppContext();
        if (c == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_CALL, "Calls", NotificationManager.IMPORTANCE_HIGH));
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_MESSAGE, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_CALENDAR, "Calendar", NotificationManager.IMPORTANCE_DEFAULT));
    }

    /** Shows the ongoing-call notification. */
    public static synchronized void show(Context context, boolean outgoing, String remoteCode, String remoteName, int callType) {
        start();
        instance = new CallNotifier(context, outgoing, remoteCode, remoteName, callType);
        instance.post();
    }

    /** Shows the notification of the running call again (e.g. after its text changed). */
    public static synchronized void refresh(Context context) {
        if (instance != null) {
            instance.post();
        }
    }

    public static synchronized void cancel() {
        Context c = instance != null ? instance.context : VanishApplication.getAppContext();
        instance = null;
        if (c != null) {
            DeviceUtils.cancelCallNotification(c);
        }
    }

    public void updateTip(String text) {
        tip = text;
    }

    private void post() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Intent intent = NewCallActivity.createIntent(context, outgoing, remoteCode, remoteName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = TextUtils.isEmpty(remoteName) ? remoteCode : remoteName;
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_CALL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(tip != null ? tip : (callType == 1 ? "video" : "voice"))
                .setOngoing(true)
                .setContentIntent(pi);
        nm.notify(DeviceUtils.CALL_NOTIFICATION_ID, b.build());
        LogUtils.d(TAG, "call notification for " + remoteCode);
    }

    /** A calendar reminder; tapping it opens the app. */
    public static void showCall(Context context, CalendarEventPojo event) {
        if (context == null || event == null) {
            return;
        }
        start();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context, (int) event.getEventId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_CALENDAR)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(event.getTitle())
                .setContentText(event.getLocation())
                .setAutoCancel(true)
                .setContentIntent(pi);
        nm.notify(CALENDAR_NOTIFICATION_BASE + (int) (event.getEventId() % 1000), b.build());
    }

    public static synchronized void setCurrentChat(String type, String chatId) {
        if (chatId == null) {
            CURRENT_CHATS.remove(type);
        } else {
            CURRENT_CHATS.put(type, chatId);
        }
    }

    public static synchronized boolean isCurrentChat(String type, String chatId) {
        return chatId != null && chatId.equals(CURRENT_CHATS.get(type));
    }

    /** Removes the notification of one chat (tag = type, id from the chat id). */
    public static void cancelNotification(String type, String chatId) {
        Context c = VanishApplication.getAppContext();
        if (c == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(type, chatId == null ? 0 : chatId.hashCode());
        }
    }

    /** Tag of the new-message notifications (one per chat, id = the chat id's hash). */
    public static final String TYPE_MESSAGE = "type_message";

    /**
     * False when a message of this sender must not raise a notification: do-not-disturb is on
     * and now in its period (or all day) and the sender is not on the white list.
     */
    public static boolean shouldNotifyMessage(String senderCode) {
        return com.nordevan.pellaro.manager.notify.ChatNotifier.shouldNotify(senderCode);
    }

    /**
     * Raises the new-message notification of a received chat message, unless the chat is open,
     * or do-not-disturb holds it back. Tapping opens the app and removes it, as does a log-out
     * (and the system messages' page cancels its own, chat id "99").
     */
    public static void notifyMessage(com.nordevan.pellaro.database.dao.domain.ChatMsg msg) {
        Context c = VanishApplication.getAppContext();
        if (c == null || msg == null) {
            return;
        }
        boolean group = !android.text.TextUtils.isEmpty(msg.getGcode());
        String chatId = group ? msg.getGcode() : msg.getScode();
        if (isCurrentChat(TYPE_MESSAGE, chatId) || !shouldNotifyMessage(msg.getScode())) {
            return;
        }
        start();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        String title = group && !android.text.TextUtils.isEmpty(msg.getGname()) ? msg.getGname() : msg.getSname();
        if (android.text.TextUtils.isEmpty(title)) {
            title = msg.getScode();
        }
        String text = msg.getBody() != null ? msg.getBody().getContent() : null;
        if (android.text.TextUtils.isEmpty(text)) {
            text = msg.getContent();
        }
        Intent intent = new Intent(c, com.nordevan.pellaro.activity.LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(c, chatId == null ? 0 : chatId.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder b = new NotificationCompat.Builder(c, CHANNEL_MESSAGE)
                .setSmallIcon(c.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text == null ? "" : text)
                .setAutoCancel(true)
                .setContentIntent(pi);
        nm.notify(TYPE_MESSAGE, chatId == null ? 0 : chatId.hashCode(), b.build());
    }
}
