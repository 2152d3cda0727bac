/*
 * Creates the app's default notification channel where the platform supports channels, and returns
 * its id from resources either way, so callers always have an id to post with.
 */
package com.telnevio.weldefen.main.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.telnevio.weldefen.main.R;

public class ChannelHelper {

    public static String createDefaultChannel(Context context) {
        String id = context.getString(R.string.default_notification_channel_id);
        // Channels exist only from API 26, so below that nothing is registered. The null sound
        // keeps this high-importance channel silent, and vibration is also off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(id, context.getResources().getText(R.string.notification), importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableVibration(false);

            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return id;
    }


}
