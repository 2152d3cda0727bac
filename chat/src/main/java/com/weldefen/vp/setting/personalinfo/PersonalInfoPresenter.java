/*
 * Supplies the profile page's name, phone and avatar from SessionConfig and AccountManager, and
 * sends avatar and nickname taps to MyProfileActivity. loadInfo draws everything. The two refresh
 * methods each redraw one part and check the view themselves, so they can be called alone.
 */
package com.weldefen.vp.setting.personalinfo;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.setting.MyProfileActivity;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.utils.ClickUtils;
import com.weldefen.data.account.AccountManager;

/**
 * The meeting module's profile page: the logged-in user's name, phone and avatar; editing goes
 * to the chat app's profile page.
 */
public class PersonalInfoPresenter {

    public interface PersonalInfoView {
        void showNickname(String nickname);

        void showPhoneNumber(String phoneNumber);

        void showAvatar(String selfCode, String selfName, String head);

        void finishPage();
    }

    private final PersonalInfoView view;

    public PersonalInfoPresenter(PersonalInfoView view) {
        this.view = view;
    }

    public void loadInfo() {
        if (view == null) {
            return;
        }
        Context context = VanishApplication.getAppContext();
        refreshNickname();
        view.showPhoneNumber(SessionConfig.getPhone(context));
        refreshAvatar();
    }

    public void refreshNickname() {
        if (view != null) {
            view.showNickname(SessionConfig.getDisplayName(VanishApplication.getAppContext()));
        }
    }

    public void refreshAvatar() {
        if (view == null) {
            return;
        }
        String code = AccountManager.getInstance().getUserId();
        // The user id is both the code passed to the view and the key for the cached avatar path.
        view.showAvatar(code, SessionConfig.getDisplayName(VanishApplication.getAppContext()), AvatarCache.getAvatarPath(code));
    }

    public void onAvatarClick(Context context) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        MyProfileActivity.start(context);
    }

    /**
     * Goes to the same page as an avatar tap.
     */
    public void onNicknameClick(Context context) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        MyProfileActivity.start(context);
    }

    /** The page closes once the user is logged out. */
    public void onLoginStateChanged(boolean loggedIn) {
        // Being logged out closes the page; being logged in reloads every field. With a null view
        // the else branch runs, and loadInfo then returns at once.
        if (!loggedIn && view != null) {
            view.finishPage();
        } else {
            loadInfo();
        }
    }
}
