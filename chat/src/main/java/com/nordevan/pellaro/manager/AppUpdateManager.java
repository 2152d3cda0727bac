package com.nordevan.pellaro.manager;

import android.app.Activity;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.AppConfig3;
import com.nordevan.pellaro.model.GetData;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;

/**
 * App update state. The server tells through the data sync (GetData.force_update) whether this
 * version must be updated; a check reports that to the listener.
 */
public class AppUpdateManager {

    private static final String TAG = "AppUpdateManager";
    private static final AppUpdateManager INSTANCE = new AppUpdateManager();

    private static volatile boolean needCheck;
    private volatile int updateState = GetData.IGNORE_UPDATE;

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
            AppConfig3.setLastCheckUpdateTime(activity, System.currentTimeMillis());
        }
        if (!isBackground && !has) {
            ToastUtils.show(R.string.already_newest_version);
        }
        if (listener != null) {
            listener.result(has);
        }
    }
}
