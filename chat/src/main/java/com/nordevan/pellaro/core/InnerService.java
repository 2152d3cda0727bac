/*
 * A started, unbound service that goes into the foreground under notification id 1017 with a
 * notification made only of an icon and a custom layout. It then asks to stop itself straight
 * away, and its destroy callback logs and removes that notification.
 */
package com.nordevan.pellaro.core;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.utils.LogUtils;

public class InnerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(1017, createForegroundNotification(this));
        // Stopping inside onCreate ends the service as soon as it has started, so onDestroy
        // follows and removes the foreground notification with stopForeground(true).
        stopSelf();
    }

    @Override
    public void onDestroy() {
        LogUtils.info("InnerService", "stop InnerService Foreground");
        stopForeground(true);
        super.onDestroy();
    }

    private static Notification createForegroundNotification(Context context) {
        Notification notification = new Notification();
        notification.icon = R.drawable.shape_notification_icon_line;
        notification.contentView = new RemoteViews(context.getPackageName(),
                R.layout.view_notification);
        return notification;
    }
}
