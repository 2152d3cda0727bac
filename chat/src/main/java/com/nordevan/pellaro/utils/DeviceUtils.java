/*
 * Static helpers for installation identity, locale and country, screen size, foreground or
 * background checks, and a few system actions. getDeviceId caches its id in the "device"
 * preferences, so the first result is reused. Background detection reads VanishApplication's
 * active-screen count first, then the screen and the process importance if the caller asks for
 * them. keepScreenOn and releaseScreenOn share one lazily created wake lock held in a static
 * field. restartApp starts the launcher screen on a cleared task and then finishes every activity
 * tracked by ActivityStack.
 */
package com.nordevan.pellaro.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.LauncherActivity;
import com.nordevan.pellaro.activity.MainActivity;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts (id, language, country, tablet), app state (foreground/background) and small
 * system actions (open another app, restart, keep the screen on).
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";
    /** Notification id of the incoming-call notification. */
    public static final int CALL_NOTIFICATION_ID = 1001;

    /**
     * Goes up by one on each onActivityResume and down on each onActivityStop, and never goes
     * below zero; isAppInBackground reads VanishApplication's count, not this one.
     */
    private static int resumedCount = 0;
    /**
     * One lock for the whole process, created by the first keepScreenOn and reused after that, so
     * releaseScreenOn always releases the same instance.
     */
    private static PowerManager.WakeLock wakeLock;

    /** A stable id for this installation: ANDROID_ID when there is one, else a stored UUID. */
    public static String getDeviceId(Context context) {
        // The application context keeps no activity alive through the preferences or the resolver;
        // a null argument falls back to the app-wide context.
        Context c = context != null ? context.getApplicationContext() : VanishApplication.getAppContext();
        SharedPreferences sp = c.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        // A stored id is returned before ANDROID_ID is read, so later calls get the same value
        // even if the system id changes.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID, or this one listed value, is replaced by a random UUID with its
        // dashes removed, which gives 32 hex characters.
        if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        // apply() writes in the background; the in-memory preferences already hold the id, so the
        // next call returns it.
        sp.edit().putString("device_id", id).apply();
        return id;
    }

    public static String getChannel(Context context) {
        return "official";
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE
                + "; SDK " + Build.VERSION.SDK_INT + "; " + getLanguage(context);
    }

    public static String getLanguage(Context context) {
        Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        // Gives the language with the country appended when there is one, for example "en-US", or
        // only "en" when the locale has no country.
        return locale.getLanguage() + (TextUtils.isEmpty(locale.getCountry()) ? "" : "-" + locale.getCountry());
    }

    /** ISO country of the SIM / network, else of the locale (upper case). */
    public static String getCountryCode(Context context) {
        String iso = null;
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // The order is SIM country, then network country, then the default locale; the
                // first non-empty one wins, for example "us", which becomes "US".
                iso = tm.getSimCountryIso();
                if (TextUtils.isEmpty(iso)) {
                    iso = tm.getNetworkCountryIso();
                }
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits out of screenLayout; both the large and the xlarge sizes count as a
        // tablet.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void onActivityResume(Context context) {
        resumedCount++;
    }

    public static void onActivityStop() {
        if (resumedCount > 0) {
            resumedCount--;
        }
    }

    /** True when none of the app's screens is started. */
    public static boolean isAppInBackground(Context context) {
        return VanishApplication.getActiveCount() <= 0;
    }

    /**
     * Whether the app is in the background; checkScreen also counts a switched-off screen,
     * checkProcess also asks the activity manager about the process importance.
     */
    public static boolean isBackgroundState(Context context, boolean checkScreen, boolean checkProcess) {
        // The cheap checks run first. The process list is read only when checkProcess is set and a
        // context is given; a null list, or no entry for this package, falls through to false.
        if (isAppInBackground(context)) {
            return true;
        }
        if (checkScreen && !isScreenOn(context)) {
            return true;
        }
        if (checkProcess && context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.processName.equals(context.getPackageName())) {
                        // Any importance other than foreground, such as visible or service, counts
                        // as background.
                        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // When there is no PowerManager the screen counts as on, so isBackgroundState does not
        // report background for that reason.
        return pm == null || pm.isInteractive();
    }

    public static boolean isKeyguardLocked() {
        Context c = VanishApplication.getAppContext();
        KeyguardManager km = c == null ? null : (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    public static void cancelCallNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(CALL_NOTIFICATION_ID);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException maps to false; any other exception from the lookup
            // reaches the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens another app through its URL scheme; false when it is not installed. */
    public static boolean openScheme(Context context, String packageName, String uri) {
        if (!isAppInstalled(context, packageName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage limits the view intent to the named app. NEW_TASK lets a non-activity context
        // start it.
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Start failures, such as no activity handling the URI, are logged and reported as
            // false.
            ExceptionUtils.handle(e);
            return false;
        }
    }

    public static void launchMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings an existing main screen to the front and finishes the screens above it
        // in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Starts the app again from the launcher screen, on a fresh task. */
    public static void restartApp(Context context) {
        Intent intent = new Intent(context, LauncherActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task before the launcher starts. The stack
        // then finishes the activities it still tracks.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        com.nordevan.pellaro.manager.ActivityStack.getInstance().finishAllActivity();
    }

    @SuppressWarnings("deprecation")
    public static void keepScreenOn(Context context) {
        if (wakeLock == null) {
            // The application context ties the lock to the process, not to the calling activity.
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
        }
        // The isHeld check keeps repeated calls from stacking acquisitions. The timeout of 10 * 60
        // * 1000 = 600000 ms lets the lock drop by itself after ten minutes.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire(10 * 60 * 1000L);
        }
    }

    public static void releaseScreenOn() {
        // Releases only a lock that is held; releasing an unheld, reference-counted lock would
        // throw.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
