/*
 * Receives the login result for a pending join. Success asks the presenter's join presenter to
 * enter confId with the device nickname. Failure hides the loading dialog and shows a join-failed
 * toast.
 */
package com.telnevio.weldefen.main.vp.meeting.detail;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.util.DeviceUtil;
import com.telnevio.weldefen.main.util.ToastUtil;

class JoinLoginCallback implements AccountManager.LoginCallback {

    final ConferenceDetailPresenter presenter;
    final String confId;

    JoinLoginCallback(ConferenceDetailPresenter presenter, String confId) {
        this.presenter = presenter;
        this.confId = confId;
    }

    @Override
    public void onSuccess() {
        Logger.info(presenter.tag, "autoJoinMeeting onLoginSuccess");
        // 登录成功
        presenter.getJoinPresenter().joinConference(presenter.view.getActivity(), confId, DeviceUtil.getNickname());
    }

    @Override
    public void onFailure(String errorMsg) {
        // 登录失败提示
        Logger.info(presenter.tag, "clickJoinMeetingButton onLoginFailed errorMsg=" + errorMsg);
        // The toast is shown even when no view is attached, since it needs no view.
        if (presenter.view != null) {
            presenter.view.hideLoading();
        }
        ToastUtil.showToastRes(R.string.join_meeting_failed);
    }
}
