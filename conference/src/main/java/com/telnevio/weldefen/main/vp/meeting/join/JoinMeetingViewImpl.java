/*
 * Maps the JoinMeetingView callbacks onto JoinMeetingFragment, writing straight into its fields,
 * its button and its isJoinConferencing flag. Loading and messages go through the fragment's
 * dialog helpers. A successful join finishes the hosting activity. A failure clears the flag so
 * the join button accepts taps again.
 */
package com.telnevio.weldefen.main.vp.meeting.join;

import android.text.TextUtils;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.vp.home.HomeLogicHandler;

class JoinMeetingViewImpl implements JoinMeetingView {
    private final JoinMeetingFragment fragment;

    JoinMeetingViewImpl(JoinMeetingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String msg) {
        // A message is shown through the fragment's loading dialog rather than a separate message
        // view.
        fragment.showLoadingDialog(msg);
    }

    @Override
    public void showConferenceId(String conferenceId) {
        Logger.info(this.fragment.tag, "showConfInviteId conferenceId=" + conferenceId);
        // A null or empty ID leaves any text already in the field; showNickname below follows the
        // same rule.
        if (!TextUtils.isEmpty(conferenceId)) {
            this.fragment.meetingIdEditText.setText(conferenceId);
        }
    }

    @Override
    public void setJoinButtonEnable(boolean enable) {
        Logger.info(this.fragment.tag, "setJoinConferenceButtonEnable enable=" + enable);
        this.fragment.joinButton.setEnabled(enable);
        // 设置按钮背景
        int backgroundId = enable ? R.drawable.selector_rectangle_common_button : R.drawable.shape_rectangle_common_button_unable;
        this.fragment.joinButton.setBackgroundResource(backgroundId);
    }

    @Override
    public void initSelectionAndSoftKeyboard() {
        Logger.info(this.fragment.tag, "initSelectionAndSoftKeyBoard");
        this.fragment.initSelectionAndSoftKeyboard();
    }

    @Override
    public void showNickname(String nickname) {
        Logger.info(this.fragment.tag, "showNickName nickname=" + nickname);
        if (!TextUtils.isEmpty(nickname)) {
            this.fragment.nickNameEditText.setText(nickname);
        }
    }

    @Override
    public void onJoinSuccess() {
        Logger.info(this.fragment.tag, "doJoinConferenceSuccess");
        this.hideLoading();
        // HomeLogicHandler is reset only while AccountManager.checkingAccount is false, and the
        // flag is then set to true.
        if (!AccountManager.checkingAccount) {
            HomeLogicHandler.getInstance().onReset();
            AccountManager.checkingAccount = true;
        }
        // Finishing the activity closes the join screen; isJoinConferencing is not cleared on this
        // path.
        this.fragment.getActivity().finish();
    }

    @Override
    public void onJoinFailed(String msg) {
        Logger.info(this.fragment.tag, "doJoinConferenceFailed errorMsg=" + msg);
        this.hideLoading();
        // Clearing the flag lets JoinButtonClickListener accept the next tap.
        this.fragment.isJoinConferencing = false;
    }
}
