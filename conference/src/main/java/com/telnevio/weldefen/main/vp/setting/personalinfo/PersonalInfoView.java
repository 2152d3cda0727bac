/*
 * Operations the presenter uses to update the personal info screen, reach its host activity and
 * fragment, and report the two outcomes of an avatar upload.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.telnevio.core.base.BaseView;

public interface PersonalInfoView extends BaseView {
    void onModifyAvatarSuccess(String headUrl);

    Activity getHostActivity();

    void showAvatar(String avatarURL);

    void showPhoneNumber(String phoneNumber);

    void setPhoneNumberLayoutVisible(boolean visible);

    void finishPage();

    void showNickname(String nickname);

    Fragment getFragment();

    void onModifyAvatarFailed(String errorMsg);
}
