/*
 * Drives the debug screen. It restores saved settings into a DebugView, applies toggles to
 * DebugConfig and related services, switches the server environment, and uploads logs. The upload
 * is a chain: uploadLogFile checks the account via AccountCheckCallback, whose success calls
 * zipAndUpload. ZipLogTask then zips on a background thread, ZipCompleteHandler continues on the
 * UI thread and calls uploadFile, and UploadLogCallback reports back.
 */
package com.telnevio.weldefen.main.vp.debug;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import bolts.Task;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.debug.DebugConfig;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.data.serverinfo.ServerInfoMemory;
import com.telnevio.weldefen.main.event.BooleanEvent;
import com.telnevio.weldefen.main.api.report.LogReportRequest;
import com.telnevio.weldefen.main.session.http.ServiceFactory;
import com.telnevio.weldefen.main.media.ZendaNexFacade;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class DebugPresenter extends BasePresenter<DebugView> implements DebugBaseView {
    public DebugPresenter(DebugView view) {
        super(view);
    }

    /**
     * Shows progress, then sends the file with UploadLogCallback, passing showMessage false and
     * silent true. A null or missing file is logged and nothing is sent.
     */
    void uploadFile(Context context, File file) {
        if (isViewAttached()) {
            view.showMessage("正在上传日志文件...");
        }

        if (file != null && file.exists()) {
            LogReportRequest.uploadLog(file, new UploadLogCallback(this, context,
                    false, true));
        } else {
            Logger.logInfo(tag, "zipFile not exists");
        }
    }

    void zipAndUpload(Context context) {
        view.showMessage("正在压缩文件...");
        Task.call(new ZipLogTask(this), Task.BACKGROUND_EXECUTOR)
                .continueWith(new ZipCompleteHandler(this, context), Task.UI_THREAD_EXECUTOR);
    }

    private void restoreServerSelection() {
        int env = DebugConfig.getEnv();
        int checkedId = R.id.id_main;
        // Environment 0 maps to main, 2 to test and 1 to pre, the same as
        // ServerSelectClickListener. Any other value keeps the main default; for example, env 2
        // checks R.id.id_test.
        if (env == 0) {
            checkedId = R.id.id_main;
        } else if (env == 2) {
            checkedId = R.id.id_test;
        } else if (env == 1) {
            checkedId = R.id.id_pre;
        }

        if (isViewAttached()) {
            view.showServerSelection(checkedId);
        }
    }

    private void restoreOpenLog() {
        if (isViewAttached()) {
            view.showOpenLog(DebugConfig.isLogOpen(BaseApplication.getInstance()));
        }
    }

    private void restoreShowResolution() {
        if (isViewAttached()) {
            view.showShowResolution(DebugConfig.isShowResolution(BaseApplication.getInstance()));
        }
    }

    public void switchServerAndRestart(Activity activity, int env) {
        // The order matters. It logs out and posts BooleanEvent(false) first, then stores the new
        // environment and resets ServerInfoMemory and ServiceFactory, so later requests are built
        // against the new environment.
        AccountManager.logout();
        BooleanEvent event = new BooleanEvent(false);
        EventBus.getDefault().post(event);

        DebugConfig.setEnv(env);

        ServerInfoMemory.getInstance().reset();
        ServiceFactory.reset();

        View decor = activity.getWindow().getDecorView();
        // Finishing is posted 50 ms later on the decor view, so it runs on the UI thread after the
        // current click handling returns.
        decor.postDelayed(new FinishActivityTask(this, activity), 50);
    }

    public void uploadLogFile(Context context) {
        Logger.logInfo(tag, "uploadLogFile");
        if (view != null) {
            // An empty message still opens the loading dialog through the view's showMessage.
            view.showMessage("");
        }

        AccountManager.checkAccount(context, new AccountCheckCallback(this, context));
    }

    public void setOpenLogEnabled(boolean isChecked) {
        DebugConfig.setLogOpen(isChecked);
        // The saved flag, the file logger, ServiceFactory and ZendaNexFacade are all updated
        // together.
        Logger.getFileManager().setEnabled(isChecked);
        ServiceFactory.reset();

        ZendaNexFacade.updateDebugConfigure(isChecked);
    }

    public void setShowResolution(boolean isChecked) {
        Logger.logInfo(tag, "switchShowResolution");
        DebugConfig.setShowResolution(isChecked);
    }

    public void init() {
        restoreServerSelection();
        restoreOpenLog();
        restoreShowResolution();
    }
}
