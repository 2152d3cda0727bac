/*
 * Implements CreateMeetingView by writing straight into the owning fragment's fields and dialogs,
 * so presenter results land on the create-meeting screen. Success closes the hosting activity.
 * Failure clears the fragment's creatingMeeting flag so another attempt can start. showUserConfId
 * both displays the personal id and stores it on the switch for the start click to read.
 */
package com.telnevio.weldefen.main.vp.meeting.create;

import android.text.TextUtils;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.vp.home.HomeLogicHandler;

class CreateMeetingViewCallback implements CreateMeetingView {

    final CreateMeetingFragment fragment;

    CreateMeetingViewCallback(CreateMeetingFragment outer) {
        this.fragment = outer;
    }

    @Override
    public void onCreateSuccess() {
        Logger.info(fragment.tag, "createMeetingSuccess");
        fragment.dismissLoading();

        // Resets home logic once and raises the flag, so later successes skip the reset while
        // checkingAccount stays true.
        if (!AccountManager.checkingAccount) {
            HomeLogicHandler.getInstance().onReset();
            AccountManager.checkingAccount = true;
        }

        fragment.getActivity().finish();
    }

    @Override
    public void onCreateFailed(String msg) {
        Logger.info(fragment.tag, "createMeetingFailed errorMsg=" + msg);
        fragment.dismissLoading();
        fragment.creatingMeeting = false;
    }

    @Override
    public void showMessage(String message) {
        fragment.showLoadingDialog(message);
    }

    @Override
    public void setNickName(String nickName) {
        fragment.nickNameEdit.setText(nickName);
    }

    @Override
    public void showUserConfId(String userConfId) {
        Logger.info(fragment.tag, "showUserConfId userConfId=" + userConfId);
        // An empty or null id disables the switch and leaves the tag and label untouched.
        if (!TextUtils.isEmpty(userConfId)) {
            String userConferenceId = fragment.getString(R.string.use_personal_conference_id);
            String confIdText = userConferenceId + userConfId;

            fragment.confIdText.setText(confIdText);
            fragment.personalConfSwitch.setEnable(true);
            // 存储至Tag
            fragment.personalConfSwitch.setTag(userConfId);

        } else {
            fragment.personalConfSwitch.setEnable(false);
        }
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }
}
