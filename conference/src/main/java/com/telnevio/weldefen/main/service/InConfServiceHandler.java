/*
 * Starts, stops and promotes to the foreground the in-conference service. startInConfService picks
 * startForegroundService or startService by API level. The service it launches is then expected to
 * call setForeground, which builds an ongoing notification whose tap reopens the in-conference
 * screen and passes it to startForeground. stopInConfService ends the service through the same
 * explicit intent.
 */
package com.telnevio.weldefen.main.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.notification.ChannelHelper;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.InConfMainActivity;

public class InConfServiceHandler {

    public static void setForeground(Service service) {
        Logger.d("InConfServiceHandler", "setForeground()");

        Intent inConfIntent = new Intent(service, InConfMainActivity.class);
        // Tapping the notification launches InConfMainActivity; FLAG_UPDATE_CURRENT makes a repeat
        // call keep the existing PendingIntent but replace its extras with the new intent's.
        PendingIntent pDummyInConfIntent = PendingIntent.getActivity(service, 0, inConfIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;

        // Notification channels exist from API 26, so only there is a channel id created and
        // passed to the builder; older versions use the channel-less constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //O_MR1  = 27; 8.1
            //O = 26; 8.0
            String channelId = ChannelHelper.createDefaultChannel(service);
            builder = new NotificationCompat.Builder(service, channelId);
        } else {
            builder = new NotificationCompat.Builder(service);
        }

        builder
                .setContentTitle(service.getText(R.string.meeting_in_progress))
                .setContentText(service.getText(R.string.click_to_return_to_the_meeting_interface))
                .setSmallIcon(R.mipmap.ic_small_icon) // the status icon
                .setContentIntent(pDummyInConfIntent)
                // the intent to send when the status entry is clicked
                .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher));

        // A service started through startForegroundService must call startForeground shortly after
        // it starts, or the system stops it and reports an error.
        service.startForeground(24398294, builder.build());
    }


    public static void startInConfService(Context context) {
        Logger.d("InConfServiceHandler", "startInConfService()");

        Intent intent = new Intent(context, InConferenceService.class);

        // From API 26 a background app may not start a plain service, so the foreground variant is
        // used. The service must then call setForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopInConfService(Context context) {
        Logger.d("InConfServiceHandler", "stopInConfService()");

        Intent intent = new Intent(context, InConferenceService.class);
        context.stopService(intent);
    }
}
