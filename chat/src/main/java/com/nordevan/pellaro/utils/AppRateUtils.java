/*
 * Opens the app's store page through a market: link. When no app handles that link, it falls back
 * to the Play Store web page in a browser.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the store (rate the app).
 */
public class AppRateUtils {

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a non-Activity context start the store page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            BrowserUtils.openInBrowser(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }
}
