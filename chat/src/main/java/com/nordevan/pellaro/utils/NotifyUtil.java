/*
 * Posts a status-bar notice on CallNotifier's message channel; tapping it opens LauncherActivity
 * in a new task and clears the notice.
 */
package com.nordevan.pellaro.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.LauncherActivity;
import com.nordevan.pellaro.manager.CallNotifier;

/**
 * A plain status-bar notification (a message / call notice); tapping it opens the app.
 */
public class NotifyUtil {

    /**
     * Each call takes the next id, counting up from 5000, so notices stack instead of replacing
     * one another; the counter is shared by every caller.
     */
    private static int nextId = 5000;

    public static void show(String title, String text) {
        Context c = VanishApplication.getAppContext();
        if (c == null) {
            return;
        }
        CallNotifier.start();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Intent intent = new Intent(c, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notice share one PendingIntent for
        // the same launcher intent.
        PendingIntent pi = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder b = new NotificationCompat.Builder(c, CallNotifier.CHANNEL_MESSAGE)
                .setSmallIcon(c.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pi);
        nm.notify(nextId++, b.build());
    }
}
