/*
 * Fills the about page with the app name and the running version, and shows both in a toast when
 * the version row is tapped. Either of the two agreement rows opens the user agreement in the
 * in-app browser.
 */
package com.weldefen.vp.setting.aboutus;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;

/**
 * The about page: app name and version, and the user agreement.
 */
public class AboutUsPresenter {

    private static final String TAG = "AboutUsPresenter";

    public interface AboutUsView {
        void showAppName(String appName);

        void showVersionName(String versionName);
    }

    private final AboutUsView view;

    public AboutUsPresenter(AboutUsView view) {
        this.view = view;
    }

    /**
     * Reads this package's versionName from the PackageManager. Any exception is logged and
     * becomes an empty string, so the page and the toast show no version instead of failing.
     */
    private static String versionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            LogUtils.e(TAG, "versionName: " + e.getMessage());
            return "";
        }
    }

    public void loadInfo() {
        Context context = VanishApplication.getAppContext();
        // Uses the application context, not a passed one; if there is no view or no context,
        // nothing is shown.
        if (view == null || context == null) {
            return;
        }
        view.showAppName(SessionConfig.getAppName(context));
        view.showVersionName(versionName(context));
    }

    /** The version row: tells the version that runs. */
    public void onVersionClick(Context context) {
        ToastUtils.show(SessionConfig.getAppName(context) + " " + versionName(context));
    }

    public void onTermsOfUseClick(Context context) {
        openAgreement(context);
    }

    public void onPrivacyClick(Context context) {
        openAgreement(context);
    }

    /**
     * Terms of use and privacy lead to the same page, with the same title and the URL from
     * PasswordApi.getAgreementUrl.
     */
    private void openAgreement(Context context) {
        context.startActivity(BrowserWithVideoActivity.getIntent(context,
                context.getString(R.string.agree_statement_blue), PasswordApi.getAgreementUrl(context)));
    }
}
