/*
 * Keeps a table of vendor system pages for auto-start and background running. It filters them to
 * the ones this phone can open, by asking the package manager to resolve each one. It can walk the
 * user through the remaining pages one dialog at a time. Only one guide dialog exists at a time,
 * held in a static field until it is dismissed or released. Battery optimisation settings have
 * their own path, with a fallback to the app details page.
 */
package com.nordevan.pellaro.autostart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.autostart.AutoStartJumpActivity;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The system pages where the user lets the app start by itself and run in the background (vendor
 * auto-start managers, battery optimisation), the ones present on this phone, and the guide
 * dialog that leads to them.
 */
public class AutoStartHelper {

    private static final String TAG = "AutoStartHelper";

    /** Guide dialog callbacks. */
    public interface AutoStartListener {
        void onDismiss();

        /**
         * The first argument is the index of the page in the list, not its size. onUpdate receives
         * the next index in the same way.
         */
        void onShow(int size, IntentWrapper intentWrapper);

        void onUpdate(int size, IntentWrapper intentWrapper);
    }

    /** Known vendor pages: package, class, type. */
    private static final String[][] KNOWN_COMPONENTS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity", "1"},
            {"com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity", "2"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", "1"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity", "2"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity", "1"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity", "1"},
            {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity", "1"},
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity", "1"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity", "1"},
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager", "2"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity", "1"},
            {"com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity", "2"},
            {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity", "3"},
            {"com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity", "1"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity", "1"},
            {"com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity", "1"},
            {"com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity", "2"},
            {"com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity", "2"},
    };

    /**
     * The only guide dialog. It is replaced before a new one is built, and cleared by dismissGuide
     * or release.
     */
    private static AlertDialog guideDialog;

    /** All the known pages that can be opened on this phone. */
    public static List<IntentWrapper> getIntentWrappers(Context context) {
        List<IntentWrapper> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        // The result keeps the table's order, so the guide dialogs follow it.
        for (String[] c : KNOWN_COMPONENTS) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(c[0], c[1]));
            // The new-task flag lets the page start from any context, not only an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isResolvable(context, intent)) {
                list.add(new IntentWrapper(intent, Intent.FLAG_ACTIVITY_NEW_TASK, c[0], c[1], Integer.parseInt(c[2])));
            }
        }
        return list;
    }

    /** The auto-start pages (same list; empty on phones without a vendor manager). */
    public static List<IntentWrapper> getAutoStartIntents(Context context) {
        return getIntentWrappers(context);
    }

    /**
     * The page counts as present when at least one activity matches with MATCH_DEFAULT_ONLY. Any
     * exception from the query counts as not present.
     */
    private static boolean isResolvable(Context context, Intent intent) {
        try {
            List<ResolveInfo> infos = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return infos != null && !infos.isEmpty();
        } catch (Exception e) {
            LogUtils.log(TAG, "isResolvable " + e);
            return false;
        }
    }

    /** Opens one of the pages; false when it cannot be opened. */
    public static boolean openIntent(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return false;
        }
        // The page can vanish or refuse to start even after it resolved, so a failure to start is
        // logged and reported as false.
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtils.log(TAG, "openIntent " + e);
            return false;
        }
    }

    /** Asks the system to stop optimising the app's battery use (Android 6+), else the app details. */
    public static void openBatteryOptimizationSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        String pkg = activity.getPackageName();
        try {
            // The request screen exists only from Android 6 onward. If the app is already exempt,
            // nothing is opened at all.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (pm != null && pm.isIgnoringBatteryOptimizations(pkg)) {
                    return;
                }
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + pkg));
                // If no activity handles the request screen, the app details page is opened
                // instead.
                if (isResolvable(activity, intent)) {
                    activity.startActivity(intent);
                    return;
                }
            }
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            details.setData(Uri.parse("package:" + pkg));
            activity.startActivity(details);
        } catch (Exception e) {
            LogUtils.log(TAG, "openBatteryOptimizationSettings " + e);
        }
    }

    /**
     * Shows the guide for the page at index: "settings" opens it and moves on to the next one,
     * cancel ends the guide.
     */
    public static void showGuideDialog(final Activity activity, final List<IntentWrapper> list, final int index,
                                       final AutoStartListener listener) {
        // Invalid input or a finishing activity still ends with onDismiss. This way the walk
        // through the list always tells the listener it is over.
        if (activity == null || activity.isFinishing() || list == null || index < 0 || index >= list.size()) {
            if (listener != null) {
                listener.onDismiss();
            }
            return;
        }
        final IntentWrapper wrapper = list.get(index);
        // Any dialog already showing is closed first, so at most one guide dialog is on screen.
        dismissDialogOnly();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.setting_notification)
                .setMessage(activity.getString(R.string.no_permission_content))
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The walk moves on whether or not the page opened. For a list of 2
                        // starting at 0, the first click gives onUpdate(1) and shows the dialog
                        // again. The second click finds that next equals 2, so it calls onDismiss.
                        openIntent(activity, wrapper.getIntent());
                        int next = index + 1;
                        if (next < list.size()) {
                            if (listener != null) {
                                listener.onUpdate(next, list.get(next));
                            }
                            showGuideDialog(activity, list, next, listener);
                        } else if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                });
        guideDialog = builder.create();
        guideDialog.show();
        if (listener != null) {
            // onShow comes after the dialog is on screen.
            listener.onShow(index, wrapper);
        }
    }

    /** The list of all pages on the auto-start page. */
    public static void showAllGuides(Activity activity, List<IntentWrapper> list) {
        if (activity == null) {
            return;
        }
        // The activity is passed an ArrayList: the given list if it already is one, a copy
        // otherwise, or an empty list for null.
        AutoStartJumpActivity.start(activity, list == null ? new ArrayList<IntentWrapper>()
                : (list instanceof ArrayList ? list : new ArrayList<>(list)));
    }

    /**
     * Closes the dialog but keeps the reference. Exceptions from dismissing, such as a window that
     * is already gone, are only logged.
     */
    private static void dismissDialogOnly() {
        if (guideDialog != null) {
            try {
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "dismiss " + e);
            }
        }
    }

    public static void dismissGuide() {
        dismissDialogOnly();
        guideDialog = null;
    }

    public static void release() {
        dismissGuide();
    }
}
