/*
 * Login callback for the join-meeting button. Either outcome first hides the presenter's loading
 * indicator if a view is attached. Success then opens the join-meeting page with the stored
 * context, and failure shows a join-failed toast.
 */
package com.telnevio.weldefen.main.vp.home;

import android.content.Context;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.util.ToastUtil;

class JoinMeetingLoginCallback implements AccountManager.LoginCallback {
    final BaseHomePresenter presenter;
    final Context context;

    JoinMeetingLoginCallback(BaseHomePresenter basePresenter, Context context) {
        presenter = basePresenter;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        Logger.info("BaseHomePresenter", "clickJoinMeetingButton onLoginSuccess");
        HomeView view = presenter.view;
        if (view != null) {
            view.hideLoading();
        }
        // Passes null and true, and uses the context kept at construction, not the view's
        // activity.
        presenter.openJoinMeetingPage(this.context, null, true);
    }

    @Override
    public void onFailure(String errorMsg) {
        Logger.info("BaseHomePresenter", "clickJoinMeetingButton onLoginFailed errorMsg=" + errorMsg);
        HomeView view = presenter.view;
        if (view != null) {
            view.hideLoading();
        }
        ToastUtil.showToastRes(R.string.join_meeting_failed);
    }
}
