package com.nordevan.pellaro.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.model.GetData;
import com.nordevan.pellaro.retorfit.api.ApiUrls;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;

/**
 * App update state. The server tells through the data sync (GetData.force_update) whether this
 * version must be updated; a check that finds it so tells the user in a dialog whose button opens
 * the download page, and reports the result to the listener.
 */
public class AppUpdateManager {

    private static final String TAG = "AppUpdateManager";
    private static final AppUpdateManager INSTANCE = new AppUpdateManager();

    private static volatile boolean needCheck;
    private volatile int updateState = GetData.IGNORE_UPDATE;
    private AlertDialog updateDialog;

    /** Told about the result of a check. */
    public interface UpdateListener {
        /** hasUpdate: the server asks for a newer version. */
        void result(boolean hasUpdate);
    }

    public static AppUpdateManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNeedCheck() {
        return needCheck;
    }

    public static void setNeedCheck(boolean need) {
        needCheck = need;
    }

    /** Stores what the last data sync said about this version. */
    public void setUpdateState(int forceUpdate) {
        updateState = forceUpdate;
        if (forceUpdate == GetData.FORCE_UPDATE) {
            needCheck = true;
        }
    }

    public boolean hasUpdate() {
        return updateState == GetData.FORCE_UPDATE;
    }

    /**
     * Checks for an update; a foreground check (isBackground false) tells the user the result.
     */
    public void checkUpdate(Activity activity, boolean isBackground, UpdateListener listener) {
        boolean has = hasUpdate();
        LogUtils.d(TAG, "checkUpdate background=" + isBackground + " hasUpdate=" + has);
        if (activity != null) {
            SessionConfig.setLastCheckUpdateTime(activity, System.currentTimeMillis());
        }
        if (!isBackground && !has) {
            ToastUtils.show(R.string.already_newest_version);
        }
        // a screen that shows the dialog already gets no second one from a later check
        if (has && activity != null && (updateDialog == null || !updateDialog.isShowing()
                || updateDialog.getOwnerActivity() != activity)) {
            showUpdateDialog(activity);
        }
        if (listener != null) {
            listener.result(has);
        }
    }

    /** One dialog on the activity: a new version is needed; its button opens the download page. */
    private void showUpdateDialog(final Activity activity) {
        updateDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.already_old_version)
                .setPositiveButton(R.string.update_operation_start, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUrls.getDownloadUrl(activity))));
                    }
                })
                .create();
        updateDialog.setOwnerActivity(activity);
        updateDialog.show();
    }
}
