/*
 * Checks whether a package is installed by scanning every installed package name, and opens an
 * app-market details page for the calling app. openInMarket passes the caller's own package name
 * as the details id, and its pkg argument as the market app that must handle the intent.
 */
package com.telnevio.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppInstallUtils {

    /**
     * A null package list leaves the name list empty, so the result is false.
     */
    public static boolean isPackageInstalled(Context context, String pakageName) {
        PackageManager pm = context.getPackageManager();
        //获取到所有安装了的应用程序的信息
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        //创建一个集合存放所有应用程序包名
        List<String> installpks = new ArrayList<String>();
        //取出所有应用程序包名，放入集合中
        if (installedPackages != null) {

            for (int i = 0; i < installedPackages.size(); i++) {
                installpks.add(installedPackages.get(i).packageName);
            }

        }

        return installpks.contains(pakageName);
    }

    private static boolean launchMarket(Context context, String appPackage, String marketPkg) {
        Uri uri = Uri.parse("market://details?id="+ appPackage);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets a non-Activity context start the market page.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (marketPkg != null) {
            goToMarket.setPackage(marketPkg);
        }
        // If the start throws, e.g. because no activity handles the intent, the failure is printed
        // and false is returned.
        try {
            context.startActivity(goToMarket);
            return true;
        }catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    /**
     * A null context or an empty market package returns false without trying to launch.
     */
    public static boolean openInMarket(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }

        String appPackage = context.getPackageName();
        return launchMarket(context, appPackage, pkg);
    }
}
