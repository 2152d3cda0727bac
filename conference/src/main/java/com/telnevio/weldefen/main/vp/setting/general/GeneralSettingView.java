package com.telnevio.weldefen.main.vp.setting.general;

import android.app.Activity;

import com.telnevio.core.base.BaseView;

/**
 * What GeneralSettingPresenter needs from the settings hub page.
 */
public interface GeneralSettingView extends BaseView {
    void showDefaultAvatar();

    void showAvatar(String avatarUrl);

    void showUsername(String username);

    void showPhoneNumber(String phoneNumber);

    /**
     * visible is a View visibility constant (VISIBLE or GONE).
     */
    void setLogoutBtnVisible(int visible);

    void showConfirmLogoutDialog();

    void finishPage();

    Activity getHostActivity();
}
