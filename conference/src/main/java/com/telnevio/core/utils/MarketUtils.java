package com.telnevio.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens this app's page in an app market.
 */
public class MarketUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows this app in the market app marketPackageName (any market when it is empty); false when
     * no market could be opened.
     */
    public static boolean gotoMarket(Context context, String marketPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (!TextUtils.isEmpty(marketPackageName)) {
            intent.setPackage(marketPackageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("MarketUtils", "gotoMarket " + ExceptionUtils.getStackTrace(e));
            return false;
        }
    }
}
