/*
 * Runtime permission requests are tracked by request code so that the system's later answer can
 * reach the callback that asked. Only permissions not yet granted are sent to the system, each
 * batch under a fresh code. That code's activity, permissions and callback wait in a shared map
 * until the matching onRequestPermissionsResult call removes them and reports granted or refused.
 * Most public request methods are thin wrappers that pass a fixed permission group.
 */
package com.nordevan.pellaro.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests. A request first checks what is already granted; the rest is asked
 * from the system, and the answer (forwarded by BaseActivity.onRequestPermissionsResult) ends in
 * {@link PermissionCallback#gotPermissions()} or {@link PermissionCallback#rejectPermissions(List)}.
 */
public class PermissionUtils {

    private static final String TAG = "PermissionUtils";

    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CAMERA = {Manifest.permission.CAMERA};
    public static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    public static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};
    public static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS};

    /**
     * Next request code to hand out; ask moves it through 0x3100 to 0x3fff and then wraps, always
     * under the lock on PENDING.
     */
    private static int nextRequestCode = 0x3100;
    /**
     * Requests waiting for the system's answer, keyed by request code. ask puts each entry and
     * onRequestPermissionsResult removes it once, so a repeated or unknown code is ignored.
     */
    private static final Map<Integer, Pending> PENDING = new HashMap<>();

    /** What the caller wants to hear about a request. */
    public abstract static class PermissionCallback {

        /** All asked permissions are granted. */
        public abstract void gotPermissions();

        /** Some permissions were refused. */
        public void rejectPermissions(List<String> permissions) {
        }

        /**
         * Lets the caller explain a permission before asking again; return true when the caller
         * shows its own dialog and calls {@link PermissionRationale#resume()} or cancel itself.
         */
        public boolean showDialog(Activity activity, PermissionRationale rationale) {
            // Default: no own dialog, so the request goes straight to the system even when a
            // rationale would be offered.
            return false;
        }
    }

    /** Handed to showDialog: go on with the request, or drop it. */
    public interface PermissionRationale {
        void resume();

        void cancel();
    }

    public interface DialogCallback extends PermissionRationale {
    }

    /**
     * What is needed to finish a request after the answer arrives: the activity used for
     * rechecking, the permissions asked and the callback to call.
     */
    private static class Pending {
        Activity activity;
        String[] permissions;
        PermissionCallback callback;
    }

    /**
     * True only when every listed permission is granted. A null context or null array gives false,
     * while an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Context context, String[] permissions, final PermissionCallback callback) {
        if (callback == null) {
            return;
        }
        // Without an Activity no system prompt can be shown, so the answer comes only from current
        // grants, and rejectPermissions gets the ones not held.
        if (!(context instanceof Activity)) {
            if (hasPermissions(context, permissions)) {
                callback.gotPermissions();
            } else {
                callback.rejectPermissions(denied(context, permissions));
            }
            return;
        }
        final Activity activity = (Activity) context;
        // Only the missing permissions are asked; for example, STORAGE with read access already
        // granted asks for write access alone.
        final List<String> missing = denied(activity, permissions);
        if (missing.isEmpty()) {
            callback.gotPermissions();
            return;
        }
        // One permission that needs a rationale is enough to offer the explanation for the whole
        // missing set.
        boolean explain = false;
        for (String p : missing) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, p);
        }
        final String[] ask = missing.toArray(new String[0]);
        if (explain) {
            DialogCallback rationale = new DialogCallback() {
                @Override
                public void resume() {
                    ask(activity, ask, callback);
                }

                @Override
                public void cancel() {
                    callback.rejectPermissions(missing);
                }
            };
            // When the callback shows its own dialog, the request stops here: the dialog's resume
            // asks the system for the missing set, and its cancel rejects that set with no prompt.
            // If showDialog returns false, the request continues below.
            if (callback.showDialog(activity, rationale)) {
                return;
            }
        }
        ask(activity, ask, callback);
    }

    public static void requestPermissions(Context context, PermissionCallback callback, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            // No list given: storage and contacts, the two groups such callers work on.
            permissions = concat(STORAGE, CONTACTS);
        }
        requestPermissions(context, permissions, callback);
    }

    public static void request(Context context, PermissionCallback callback) {
        requestPermissions(context, concat(AUDIO, STORAGE), callback);
    }

    public static void requestStorage(Context context, PermissionCallback callback) {
        requestPermissions(context, STORAGE, callback);
    }

    public static void requestStoragePermission(Context context, PermissionCallback callback) {
        requestPermissions(context, STORAGE, callback);
    }

    public static void requestReadPermission(Context context, PermissionCallback callback) {
        requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, callback);
    }

    public static void requestReadStoragePermission(Context context, PermissionCallback callback) {
        requestReadPermission(context, callback);
    }

    public static void requestCamera(Context context, PermissionCallback callback) {
        requestPermissions(context, CAMERA, callback);
    }

    public static void requestCameraPermission(Context context, PermissionCallback callback) {
        requestPermissions(context, CAMERA, callback);
    }

    public static void requestCameraPermissions(Context context, PermissionCallback callback) {
        requestPermissions(context, concat(CAMERA, AUDIO), callback);
    }

    public static void requestAudio(Context context, PermissionCallback callback) {
        requestPermissions(context, AUDIO, callback);
    }

    public static void requestAudioPermission(Context context, PermissionCallback callback) {
        requestPermissions(context, AUDIO, callback);
    }

    public static void requestRecordAudio(Context context, PermissionCallback callback) {
        requestPermissions(context, AUDIO, callback);
    }

    public static boolean hasCalendarPermission(Context context) {
        return hasPermissions(context, CALENDAR);
    }

    public static void checkCalendarPermission(Context context, PermissionCallback callback) {
        requestPermissions(context, CALENDAR, callback);
    }

    public static void requestCalendarPermission(Context context, PermissionCallback callback) {
        requestPermissions(context, CALENDAR, callback);
    }

    /** Forwarded from the activities' onRequestPermissionsResult. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The entry is removed under the lock, so a code is matched only once; answers to codes
        // this class did not issue return here.
        Pending pending;
        synchronized (PENDING) {
            pending = PENDING.remove(requestCode);
        }
        if (pending == null) {
            return;
        }
        List<String> refused = new ArrayList<>();
        // A permission with no matching grant result counts as refused, so a short grantResults
        // array cannot report success.
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
            }
        }
        // An empty answer, which Android delivers when the prompt is interrupted, is settled by
        // rechecking the original permissions against the activity; any still not granted are
        // refused.
        if (permissions.length == 0) {
            refused.addAll(denied(pending.activity, pending.permissions));
        }
        LogUtils.d(TAG, "onRequestPermissionsResult code=" + requestCode + " refused=" + refused);
        if (refused.isEmpty()) {
            pending.callback.gotPermissions();
        } else {
            pending.callback.rejectPermissions(refused);
        }
    }

    /** Tells that a permission was refused and offers the app's system settings page. */
    public static void showPermissionDeniedDialog(final Activity activity, String permissionName, final boolean finish) {
        // The dialog needs a live activity; for a null or finishing one nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(permissionName)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens this app's details page in system settings. A failure to start it
                        // is handled, and the activity is still finished when finish is true.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            ExceptionUtils.handle(e);
                        }
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Registers the request before calling the system, so the later answer can find its callback.
     * For example, code 0x3fff is used and the counter wraps to 0x3100 for the next request.
     */
    private static void ask(Activity activity, String[] permissions, PermissionCallback callback) {
        Pending pending = new Pending();
        pending.activity = activity;
        pending.permissions = permissions;
        pending.callback = callback;
        int code;
        synchronized (PENDING) {
            code = nextRequestCode++;
            if (nextRequestCode > 0x3fff) {
                nextRequestCode = 0x3100;
            }
            PENDING.put(code, pending);
        }
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    /**
     * Lists the permissions not granted, in their given order. A null context counts every one as
     * refused, and a null array gives an empty list.
     */
    private static List<String> denied(Context context, String[] permissions) {
        List<String> list = new ArrayList<>();
        if (permissions == null) {
            return list;
        }
        for (String p : permissions) {
            if (context == null || ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * Joins two arrays with the first one's entries first; for example, AUDIO plus STORAGE gives
     * three entries.
     */
    private static String[] concat(String[] a, String[] b) {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
