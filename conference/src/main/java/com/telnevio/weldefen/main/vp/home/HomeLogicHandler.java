/*
 * Singleton holding home-screen actions: starting the create-meeting flow, choosing which home
 * fragment to show from AccountMemory's login state, running a login callback and opening general
 * settings. createMeeting sends a user without an account login to phone-number login first.
 * resolveFragmentType reports its choice to a listener instead of returning it. The class keeps no
 * state of its own beyond the single instance.
 */
package com.telnevio.weldefen.main.vp.home;

import android.content.Context;

import com.telnevio.core.base.BaseView;
import com.telnevio.core.utils.FastClickUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.LoginParams;
import com.telnevio.weldefen.main.vp.home.marker.HomeMarker;
import com.telnevio.weldefen.main.vp.login.PhoneNumberLoginActivity;
import com.telnevio.weldefen.main.vp.meeting.create.CreateMeetingActivity;
import com.telnevio.weldefen.main.vp.setting.general.GeneralSettingActivity;

public class HomeLogicHandler implements HomeMarker {
    private static HomeLogicHandler instance;

    private HomeLogicHandler() {
        //do nothing
    }

    public static HomeLogicHandler getInstance() {
        // The instance is created lazily, and the second null check under the class lock stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (HomeLogicHandler.class) {
                if (instance == null) {
                    instance = new HomeLogicHandler();
                }
            }
        }
        return instance;
    }

    /**
     * 点击创建会议
     */
    public void createMeeting(Context context, BaseView view) {
        Logger.info("LogicHandler", "clickCreateMettingButton");
        if (!AccountMemory.getInstance().isAccountLogin()) {
            // The login screen receives TO_CREATE_MEETING_PAGE through LoginParams.
            LoginParams params = new LoginParams(LoginParams.TO_CREATE_MEETING_PAGE);
            PhoneNumberLoginActivity.start(context, params);
        } else {
            CreateMeetingActivity.start(context);
        }
    }

    public void checkLogin(Context context, AccountManager.LoginCallback callback) {
        // Calls onSuccess at once on the caller's thread, before returning, and onFailure is never
        // called here.
        callback.onSuccess();
    }

    /**
     * The listener is called synchronously. A state that is logged out or a visitor gives 2.
     * Otherwise an account (phone) login gives 1, and anything else gives 0, which shows no fragment.
     */
    public void resolveFragmentType(Context context, HomeActivity.FragmentSelectListener listener) {
        // This value is read only for the error log below.
        int loginState = AccountMemory.getInstance().getLoginState();
        int fragmentType;
        if (!AccountMemory.getInstance().isLoggedOut() && !AccountMemory.getInstance().isVisitor()) {
            if (AccountMemory.getInstance().isAccountLogin()) {
                fragmentType = 1;
            } else {
                Logger.error("LogicHandler", "getFragment loginState=" + loginState + " not support>error!");
                fragmentType = 0;
            }
        } else {
            fragmentType = 2;
        }

        listener.onFragmentSelected(fragmentType);
    }

    public void onReset() {
    }

    //打开常规设置界面
    public void openGeneralSettings(Context context, BaseView view) {

        // A true result returns early, so this call starts no settings screen.
        if (FastClickUtils.isFastClick()) {
            return;
        }

        GeneralSettingActivity.start(context);
    }

}
