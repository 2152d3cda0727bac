package com.telnevio.weldefen.main.vp.setting.general;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.ClickUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.utils.ShareUtils;
import com.telnevio.weldefen.main.DisplayTexts;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountManager;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.domain.LoginParams;
import com.telnevio.weldefen.main.event.BooleanEvent;
import com.telnevio.weldefen.main.module.net.api.account.AccountRequest;
import com.telnevio.weldefen.main.net.address.WebUrls;
import com.telnevio.weldefen.main.vp.browser.BrowserActivity;
import com.telnevio.weldefen.main.vp.debug.DebugActivity;
import com.telnevio.weldefen.main.vp.login.PhoneNumberLoginActivity;
import com.telnevio.weldefen.main.vp.setting.aboutus.AboutUsActivity;
import com.telnevio.weldefen.main.vp.setting.netcheck.NetCheckActivity;
import com.telnevio.weldefen.main.vp.setting.personalinfo.PersonalInfoActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Decides what the settings hub shows and where each row leads. Only an account login (state 2)
 * has a profile and a log out row; a visitor or a logged-out user gets the login entry.
 */
public class GeneralSettingPresenter extends BasePresenter<GeneralSettingView> {

    /**
     * Title taps no more than this far apart count towards opening the debug page.
     */
    static final long DEBUG_CLICK_INTERVAL = 800;
    /**
     * Taps counted before the next quick tap opens the debug page (the 7th tap in a row).
     */
    static final int DEBUG_CLICK_TIMES = 5;

    private long lastTitleClickTime;
    private int titleClickCount;

    public GeneralSettingPresenter(GeneralSettingView view) {
        super(view);
    }

    public void loadSettings() {
        Logger.debug(tag, "loadSettings");
        if (!isViewAttached()) {
            return;
        }
        if (AccountMemory.getInstance().isAccountLogin()) {
            view.showAvatar(AccountMemory.getInstance().getAvatar());
            view.showUsername(DisplayTexts.getDefaultDisplayName());
            view.showPhoneNumber(AccountMemory.getInstance().getPhone());
            view.setLogoutBtnVisible(View.VISIBLE);
        } else {
            view.showDefaultAvatar();
            view.showUsername(DisplayTexts.getNoLoginTip());
            view.showPhoneNumber(DisplayTexts.getClickToLoginText());
            view.setLogoutBtnVisible(View.GONE);
        }
    }

    public void refreshAvatar() {
        if (!isViewAttached()) {
            return;
        }
        if (AccountMemory.getInstance().isAccountLogin()) {
            view.showAvatar(AccountMemory.getInstance().getAvatar());
        } else {
            view.showDefaultAvatar();
        }
    }

    public void onLoginStateChanged() {
        Logger.debug(tag, "onLoginStateChanged");
        loadSettings();
    }

    /**
     * Signed in with an account: the profile page. Otherwise the phone login, which returns here.
     */
    public void onLoginClick(Context context) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (AccountMemory.getInstance().isAccountLogin()) {
            PersonalInfoActivity.start(context);
        } else {
            PhoneNumberLoginActivity.start(context, new LoginParams(LoginParams.NOT_TO_ANY_PAGE));
        }
    }

    public void onFeedbackClick(Context context) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        BrowserActivity.start(context, getString(R.string.setting_feedback), WebUrls.getFeedbackUrl());
    }

    public void onShareAppClick(Context context) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        String text = getString(R.string.setting_share_text, getString(R.string.app_name), WebUrls.getServerBaseUrl());
        ShareUtils.shareText(context, getString(R.string.setting_share_title), text);
    }

    public void onNetCheckClick(Context context) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        NetCheckActivity.start(context);
    }

    public void onAboutUsClick(Context context) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        AboutUsActivity.start(context);
    }

    /**
     * Only asks for confirmation; logout() runs from the dialog's positive button.
     */
    public void onLogoutClick(Context context) {
        if (isViewAttached()) {
            view.showConfirmLogoutDialog();
        }
    }

    /**
     * Tells the server first, while the token is still held; the local account is cleared when
     * the answer comes (onLogoutFinished).
     */
    public void logout() {
        Logger.info(tag, "logout");
        Context context = null;
        if (isViewAttached()) {
            view.showMessage("");
            context = view.getHostActivity();
        }
        AccountRequest.logout(new LogoutCallback(this, context));
    }

    void onLogoutFinished() {
        AccountManager.logout();
        EventBus.getDefault().post(new BooleanEvent(false));
        if (isViewAttached()) {
            view.hideLoading();
            view.finishPage();
        }
    }

    /**
     * Counts quick taps on the title: a tap more than DEBUG_CLICK_INTERVAL ms after the last one
     * starts over; the tap after DEBUG_CLICK_TIMES counted ones opens the debug page.
     * Returns true when the debug page was opened.
     */
    public boolean onTitleClick(Context context) {
        long now = SystemClock.elapsedRealtime();
        long interval = now - lastTitleClickTime;
        boolean first = lastTitleClickTime == 0;
        lastTitleClickTime = now;
        if (!first && interval <= DEBUG_CLICK_INTERVAL) {
            if (titleClickCount < DEBUG_CLICK_TIMES) {
                titleClickCount++;
            } else {
                titleClickCount = 0;
                DebugActivity.launch(context);
                return true;
            }
        } else {
            titleClickCount = 0;
        }
        Logger.debug(tag, "onTitleClick count=" + titleClickCount + " interval=" + interval);
        return false;
    }
}
