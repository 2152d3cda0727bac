// Stand-in for com.xiaomi.mipush.sdk.MiPushClient (vendor SDK, not in any registry):
// clearNotification(ctx) clears the app's push notifications.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

public class MiPushClient {

    /** Clears every notification the app shows. */
    public static void clearNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
