/*
 * Receives the outcome of an update check for the about presenter. It tells the user when the app
 * is already current or when the check failed. It also ends the loading state, but only while the
 * view is still attached.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.UpdateInfo;
import com.telnevio.weldefen.main.util.ToastUtil;
import com.telnevio.weldefen.main.vp.setting.aboutus.update.UpdateCallback;

class UpdateCheckCallback implements UpdateCallback {
    final AboutUsPresenter presenter;

    UpdateCheckCallback(AboutUsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCheckResult(int isNeedUpdate) {
        Logger.info(presenter.tag, "callBackNeedUpdateResult:isNeedUpdate=" + isNeedUpdate);
        // Only the not-needed result gets a toast; any other result code just ends the loading
        // state.
        if (isNeedUpdate == UpdateInfo.NOT_NEED_UPDATE) {
            ToastUtil.showToastRes(R.string.setting_current_is_newest_ver);
        }
        if (presenter.isViewAttached()) {
            presenter.view.hideLoading();
        }
    }

    @Override
    public void onCheckFailed(String msg) {
        if (presenter.isViewAttached()) {
            presenter.view.hideLoading();
        }
        ToastUtil.showToastText(msg);
    }
}
