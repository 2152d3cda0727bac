// Stand-in for com.xiaomi.mipush.sdk.g, the short name under which the chat code calls the MiPush
// client (vendor SDK, not in any registry): m(ctx) clears the app's push notifications.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

public class g {

    /** Clears every notification the app shows (clearNotification). */
    public static void m(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }
}
