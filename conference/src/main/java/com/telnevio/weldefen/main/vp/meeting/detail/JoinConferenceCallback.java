package com.telnevio.weldefen.main.vp.meeting.detail;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.vp.meeting.join.JoinMeetingView;

/**
 * Only success and failure matter here. The join-page display callbacks do nothing.
 */
class JoinConferenceCallback implements JoinMeetingView {

    final ConferenceDetailPresenter presenter;

    JoinConferenceCallback(ConferenceDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onJoinSuccess() {
        Logger.info(presenter.tag, "doJoinConferenceSuccess");

        // The page is already detached, so there is nothing to update.
        if (presenter.view == null) {
            return;
        }

        // After a successful join, loading is dismissed and the detail page is closed.
        presenter.view.hideLoading();
        // 关闭当前页面
        presenter.view.closePage();
    }

    @Override
    public void onJoinFailed(String errorMsg) {
        Logger.info(presenter.tag, "doJoinConferenceFailed errorMsg=" + errorMsg);

        if (presenter.view == null) {
            return;
        }

        presenter.view.hideLoading();
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showConferenceId(String moreLessConferenceId) {

    }

    @Override
    public void setJoinButtonEnable(boolean isEnabled) {

    }

    @Override
    public void initSelectionAndSoftKeyboard() {

    }

    @Override
    public void showNickname(String nickname) {

    }

    @Override
    public void hideLoading() {

    }
}
