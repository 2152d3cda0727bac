/*
 * Login callback that joins a given conference once a login succeeds, going through the
 * presenter's join presenter and falling back to the device nickname when no user name was given.
 * On failure it hides the presenter's loading indicator and shows a join-failed toast.
 */
package com.telnevio.weldefen.main.vp.home;

import android.text.TextUtils;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.util.DeviceUtil;
import com.telnevio.weldefen.main.util.ToastUtil;

class AutoJoinLoginCallback implements AccountManager.LoginCallback {
    final BaseHomePresenter presenter;
    final String conferenceId;
    final String userName;

    AutoJoinLoginCallback(BaseHomePresenter basePresenter, String conferenceId, String userName) {
        presenter = basePresenter;
        this.conferenceId = conferenceId;
        this.userName = userName;
    }

    @Override
    public void onSuccess() {
        Logger.info("BaseHomePresenter", "autoJoinMeeting onLoginSuccess");
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to
        // DeviceUtil.getNickname().
        presenter.getJoinPresenter().joinConference(presenter.view.getActivity(), conferenceId, TextUtils.isEmpty(this.userName) ? DeviceUtil.getNickname() : this.userName);
    }

    @Override
    public void onFailure(String errorMsg) {
        Logger.info("BaseHomePresenter", "clickJoinMeetingButton onLoginFailed errorMsg=" + errorMsg);
        HomeView view = presenter.view;
        // The view may be null, in which case hiding is skipped, but the toast is still shown.
        if (view != null) {
            view.hideLoading();
        }
        ToastUtil.showToastRes(R.string.join_meeting_failed);
    }
}
