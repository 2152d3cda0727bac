package com.telnevio.weldefen.main.vp.home;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.vp.meeting.join.JoinMeetingView;

/**
 * Receives join results for auto-join. The form callbacks are no-ops because no join form exists
 * here; success and failure both close the loading dialog that autoJoinMeeting opened.
 */
class JoinConferenceCallback implements JoinMeetingView {
    final BaseHomePresenter presenter;

    JoinConferenceCallback(BaseHomePresenter basePresenter) {
        presenter = basePresenter;
    }

    @Override
    public void showMessage(String text) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showConferenceId(String conferenceId) {
    }

    @Override
    public void showNickname(String nickname) {
    }

    @Override
    public void setJoinButtonEnable(boolean enable) {
    }

    @Override
    public void initSelectionAndSoftKeyboard() {
    }

    @Override
    public void onJoinSuccess() {
        Logger.info("BaseHomePresenter", "doJoinConferenceSuccess");
        HomeView view = presenter.view;
        if (view != null) {
            view.hideLoading();
        }
    }

    @Override
    public void onJoinFailed(String errorMsg) {
        Logger.info("BaseHomePresenter", "doJoinConferenceFailed errorMsg=" + errorMsg);
        HomeView view = presenter.view;
        if (view != null) {
            view.hideLoading();
        }
    }
}
