/*
 * Runs the update check and chooses how to offer an update. checkUpdate refuses while a download
 * is running; otherwise it stores the callback and sends the request through a subscriber. That
 * subscriber reports to the stored callback and calls showUpdate when an update is needed.
 * showUpdate converts the server's info into the updater's form. It then shows a market dialog
 * when the reply asks for the market and that market app is installed, and otherwise shows the
 * updater's own dialog built through the custom provider.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus.update;

import android.app.Activity;
import android.content.Context;

import com.hithink.scannerhd.update.UpdateVersionInfo;
import com.hithink.scannerhd.update.VersionUpdater;
import com.telnevio.core.activity.ActivityStack;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.MarketUtils;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.UpdateInfo;
import com.telnevio.weldefen.main.module.net.api.update.UpdateRequest;

public class UpdatePresenter extends BasePresenter<UpdateView> implements UpdatePresenterApi {

    private VersionUpdater updater;
    /**
     * Set by each checkUpdate call and read by the subscriber; a later check replaces the callback
     * of an earlier one.
     */
    UpdateCallback callback;

    public UpdatePresenter(UpdateView view) {
        super(view);
    }

    /**
     * Copies the reply fields one to one, except the title, which is always the local
     * found-new-version string.
     */
    private UpdateVersionInfo buildUpdateInfo(Context context, UpdateInfo updateInfo) {
        UpdateVersionInfo versionInfo = new UpdateVersionInfo();
        versionInfo.setContent(updateInfo.getContent());
        versionInfo.setDownloadUrl(updateInfo.getDownloadUrl());
        versionInfo.setInnerVersion(updateInfo.getInnerVersion());
        versionInfo.setIsForceUpdate(updateInfo.getIsForceUpdate());
        versionInfo.setIsNeedUpdate(updateInfo.getIsNeedUpdate());
        versionInfo.setVersion(updateInfo.getVersion());
        versionInfo.setTitle(context.getString(R.string.setting_update_found_new_version));
        versionInfo.setMarketPackageName(updateInfo.getMarketPackageName());
        return versionInfo;
    }

    // 应用市场更新弹窗
    private void showMarketDialog(Context context, UpdateVersionInfo updateInfo) {
        // The dialog goes on the topmost activity in the stack rather than on the given context;
        // when there is none, no dialog appears.
        Activity activity = ActivityStack.getInstance().currentActivity();
        if (null == activity) {
            Logger.warn(tag, "showAppStoreUpdateDialog:activity is null!");
            return;
        }
        MarketUpdateDialog dialog = new MarketUpdateDialog(activity);
        dialog.setData(updateInfo);
        dialog.setCallback(new MarketDialogCallback(this, context, updateInfo));
        dialog.show();
    }

    final void showUpdate(Context context, UpdateInfo updateInfo) {
        // 构造弹窗信息
        UpdateVersionInfo versionInfo = buildUpdateInfo(context, updateInfo);
        // 使用各大应用市场弹窗
        if (updateInfo.isGotoMarket() && MarketUtils.isAppInstalled(context, updateInfo.getMarketPackageName())) {
            Logger.warn(tag, "showUpdate:show market dialog!!");
            showMarketDialog(context, versionInfo);
        }
        // 自定义弹窗
        else {
            Logger.warn(tag, "showUpdate:show inner update dialog!!");
            // One updater is created and then reused for later prompts.
            if (null == updater) {
                updater = new VersionUpdater();
            }
            updater.showUpdateDialog(context, versionInfo, createUpdaterCallback());
        }
    }

    private VersionUpdater.DialogListenerProvider createUpdaterCallback() {
        return new CustomDialogProvider(this);
    }

    // 检测版本更新  是否弹窗,调用方法
    public boolean checkUpdate(boolean silently, Context context, UpdateCallback callback) {
        // 如果正在下载则不重新去检测
        if (VersionUpdater.isDownloadRunning()) {
            Logger.warn(tag, "UpdatePresenter:checkUpdate download is running!");
            // Returning false tells the caller that no check started and that the callback was not
            // stored.
            return false;
        }
        // 保存callback
        this.callback = callback;
        // context fills both the base context and dialogContext, which later hosts the update dialog.
        UpdateCheckSubscriber updateCheckSubscriber = new UpdateCheckSubscriber(this, context, false, true, context);
        // 调用后台接口
        UpdateRequest.checkUpdate(context, updateCheckSubscriber);
        // True means the request went out; the result arrives later through the callback.
        return true;
    }
}
