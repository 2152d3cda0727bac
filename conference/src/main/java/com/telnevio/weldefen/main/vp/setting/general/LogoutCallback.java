package com.telnevio.weldefen.main.vp.setting.general;

import android.content.Context;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.session.NotLoginCallback;

/**
 * Answer of the server logout. The local account is cleared on either outcome, so a failed request
 * never keeps the user signed in on this device.
 */
class LogoutCallback extends NotLoginCallback<BaseEntity<Object>> {
    final GeneralSettingPresenter presenter;

    LogoutCallback(GeneralSettingPresenter presenter, Context context) {
        super(context, false, true);
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(BaseEntity<Object> entity) {
        super.onSuccess(entity);
        Logger.info(presenter.tag, "logout onSuccess");
        presenter.onLogoutFinished();
    }

    /**
     * Failures and non-zero statuses end here, with a null entity on a network error.
     */
    @Override
    public void onComplete(BaseEntity<Object> entity) {
        super.onComplete(entity);
        Logger.info(presenter.tag, "logout onComplete msg=" + (entity != null ? entity.getMsg() : null));
        presenter.onLogoutFinished();
    }
}
