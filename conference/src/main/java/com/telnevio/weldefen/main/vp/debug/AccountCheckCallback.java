/*
 * Handles the account check started by DebugPresenter.uploadLogFile. On success it closes the
 * loading dialog and starts zipping and uploading the logs. On failure it closes the dialog and
 * shows an error toast.
 */
package com.telnevio.weldefen.main.vp.debug;

import android.content.Context;

import com.telnevio.core.base.BaseView;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.util.ToastUtil;

class AccountCheckCallback implements AccountManager.LoginCallback {
    private final DebugPresenter presenter;
    private final Context context;

    AccountCheckCallback(DebugPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        Logger.logInfo(presenter.tag, "clickJoinMeetingButton " +
                "onLoginSuccess");
        // The presenter's view is read once into a local and null-checked, because the view may
        // already be gone.
        final BaseView view = presenter.view;
        if (view != null) {
            view.hideLoading();
        }
        presenter.zipAndUpload(context);
    }

    @Override
    public void onFailure(String errorMsg) {
        Logger.logInfo(presenter.tag, "clickJoinMeetingButton " +
                "onLoginFailed errorMsg=" + errorMsg);
        final BaseView view = presenter.view;
        if (view != null) {
            view.hideLoading();
        }
        // The toast comes from a string resource, not from the view, so it shows even when no view
        // is attached.
        ToastUtil.showToastRes(R.string.join_meeting_failed);
    }
}
