/*
 * Makes the settings page's decisions and pushes them to a GeneralSettingView. The login state,
 * read through AccountManager, picks between two layouts in loadSettings, and the same check
 * steers the avatar refresh and the login row. Most navigation handlers start other pages. A
 * logout tap only asks the view for a dialog, and logout() runs from there. The title-tap counter
 * keeps its state in two fields across calls.
 */
package com.weldefen.vp.setting.general;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.DebugToolActi;
import com.nordevan.pellaro.activity.setting.TucaoActivity;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.retorfit.api.PushRegisterApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.weldefen.data.account.AccountManager;
import com.weldefen.data.entity.LoginParams;
import com.weldefen.vp.login.PhoneNumberLoginActivity;
import com.weldefen.vp.setting.aboutus.AboutUsActivity;
import com.weldefen.vp.setting.personalinfo.PersonalInfoActivity;

/**
 * The meeting settings page: who is logged in (or a way to log in), feedback, sharing the app,
 * about, and logging out.
 */
public class GeneralSettingPresenter {

    private static final String TAG = "GeneralSettingPresenter";

    static final long DEBUG_CLICK_INTERVAL = 800;
    static final int DEBUG_CLICK_TIMES = 5;

    public interface GeneralSettingView {
        void showDefaultAvatar();

        void showUsername(String username);

        void showPhoneNumber(String phoneNumber);

        void showAvatar(String selfCode, String selfName, String head);

        void showJoinQQGroupFailed();

        void setQQGroupNumber(String qqGroupNumber);

        void showConfirmLogoutDialog();

        void setLogoutBtnVisible(int visible);
    }

    private final GeneralSettingView view;
    /**
     * Zero means there has been no tap yet; the first tap only records its time.
     */
    private long lastTitleClickTime;
    private int titleClickCount;

    public GeneralSettingPresenter(GeneralSettingView view) {
        this.view = view;
    }

    /**
     * Both checks must pass, so an account that is logged in but not by phone is treated as logged
     * out on this page.
     */
    private static boolean isLoggedIn() {
        return AccountManager.getInstance().isPhoneLogin() && AccountManager.getInstance().isLoggedIn();
    }

    public void loadSettings() {
        if (view == null) {
            return;
        }
        Context context = com.nordevan.pellaro.VanishApplication.getAppContext();
        if (isLoggedIn()) {
            showAvatar();
            view.showUsername(SessionConfig.getDisplayName(context));
            view.showPhoneNumber(SessionConfig.getPhone(context));
            view.setLogoutBtnVisible(View.VISIBLE);
        } else {
            view.showDefaultAvatar();
            // When logged out, the name row shows the login label and the phone row is cleared.
            view.showUsername(context.getString(R.string.login));
            view.showPhoneNumber("");
            view.setLogoutBtnVisible(View.GONE);
        }
    }

    /**
     * Only called after a null check on view. The user id serves both as the code for the view and
     * as the key into AvatarCache.
     */
    private void showAvatar() {
        Context context = com.nordevan.pellaro.VanishApplication.getAppContext();
        String code = AccountManager.getInstance().getUserId();
        view.showAvatar(code, SessionConfig.getDisplayName(context), AvatarCache.getAvatarPath(code));
    }

    public void refreshAvatar() {
        if (view == null) {
            return;
        }
        if (isLoggedIn()) {
            showAvatar();
        } else {
            view.showDefaultAvatar();
        }
    }

    /**
     * Redraws the whole page rather than tracking what changed.
     */
    public void onLoginStateChanged() {
        loadSettings();
    }

    public void onLoginClick(Context context) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Uses the same login check as loadSettings, so the row leads to the profile page exactly
        // when it shows the user's name.
        if (isLoggedIn()) {
            PersonalInfoActivity.start(context);
        } else {
            PhoneNumberLoginActivity.start(context, new LoginParams(LoginParams.NOT_TO_ANY_PAGE));
        }
    }

    public void onFeedbackClick(Context context) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        TucaoActivity.start(context);
    }

    /** No feedback group is configured for this app, so joining one fails. */
    public void onJoinFeedbackGroupClick(Context context) {
        // Unlike the other navigation handlers, this one has no fast-click check.
        if (view != null) {
            view.showJoinQQGroupFailed();
        }
    }

    public void onShareAppClick(Context context) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Shares only the app name, as plain text. FLAG_ACTIVITY_NEW_TASK on the chooser lets it
        // start from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, SessionConfig.getAppName(context));
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public void onAboutUsClick(Context context) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        AboutUsActivity.start(context);
    }

    public void onLogoutClick(Context context) {
        if (view != null) {
            view.showConfirmLogoutDialog();
        }
    }

    /** Logs this device out on the server and ends the session here at once; the answer ends no later login. */
    public void logout() {
        LogUtils.info(TAG, "logout");
        PushRegisterApi.logout(new ApiCallback<BaseEntity<Object>>(null, false, false));
        // The local logout runs right after the request is started, not from its callback, whose
        // context is null.
        AccountManager.getInstance().logout();
    }

    /** Five quick taps on the title open the debug page. */
    public boolean onTitleClick(Context context) {
        long now = SystemClock.elapsedRealtime();
        boolean first = lastTitleClickTime == 0;
        long interval = now - lastTitleClickTime;
        lastTitleClickTime = now;
        // Taps at 0, 500, 1000, 1500 and 2000 ms give counts 0, 1, 2, 3 and 4. The fifth tap
        // reaches DEBUG_CLICK_TIMES - 1, resets the count and opens the debug page. A gap longer
        // than DEBUG_CLICK_INTERVAL resets the count, so that tap starts a new run.
        if (!first && interval <= DEBUG_CLICK_INTERVAL) {
            titleClickCount++;
            if (titleClickCount >= DEBUG_CLICK_TIMES - 1) {
                titleClickCount = 0;
                Intent intent = new Intent(context, DebugToolActi.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } else {
            titleClickCount = 0;
        }
        return false;
    }
}
