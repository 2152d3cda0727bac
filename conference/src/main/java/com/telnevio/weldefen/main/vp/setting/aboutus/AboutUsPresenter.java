package com.telnevio.weldefen.main.vp.setting.aboutus;

import android.content.Context;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.AppUtils;
import com.telnevio.core.utils.ClickUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.net.address.WebUrls;
import com.telnevio.weldefen.main.util.ToastUtil;
import com.telnevio.weldefen.main.vp.browser.BrowserActivity;
import com.telnevio.weldefen.main.vp.setting.aboutus.update.UpdatePresenter;

public class AboutUsPresenter extends BasePresenter<AboutUsView> implements AboutUsPresenterApi {

    private UpdatePresenter updatePresenter;

    public AboutUsPresenter(AboutUsView view) {
        super(view);
    }

    private void loadAppName() {
        if (null != view) {
            view.showAppName(BasePresenter.getString(R.string.app_name));
        }
    }

    public void checkVersion(Context context) {
        Logger.info(tag, "clickCheckVersionButton");

        // Drops repeated taps inside the isFastClick(1000) window, so one burst starts only one
        // check.
        if (ClickUtils.isFastDoubleClick(1000)) {
            return;
        }

        // One UpdatePresenter is reused for all checks, and it is created without a view.
        if (null == updatePresenter) {
            updatePresenter = new UpdatePresenter(null);
        }
        // checkUpdate returns false while a download is running; then no request is sent and only
        // the updating toast shows.
        boolean started = updatePresenter.checkUpdate(true, view.getActivity(), new UpdateCheckCallback(this));
        if (started) {
            // The loading dialog stays up until UpdateCheckCallback hides it on a result or a
            // failure.
            view.showMessage(BaseApplication.getInstance().getResources()
                    .getString(R.string.setting_request_new_version));
        } else {
            ToastUtil.showToastRes(R.string.setting_updating);
        }
    }

    public void openPrivacy(Context context) {
        Logger.info(tag, "clickPrivacyButton");

        if (ClickUtils.isFastDoubleClick(1000)) {
            return;
        }

        BrowserActivity.start(context, "", WebUrls.getPrivacyPolicyUrl());
    }

    public void openTermOfUse(Context context) {
        Logger.info(tag, "clickTermOfUsButton");

        if (ClickUtils.isFastDoubleClick(1000)) {
            return;
        }

        BrowserActivity.start(context, "", WebUrls.getUserAgreementUrl());
    }

    public void loadVersionName() {
        String version = AppUtils.getVersionName(BaseApplication.getInstance());
        if (null != view) {
            view.showVersionName(version);
        }
    }

    /**
     * Called from the fragment's initView, after its views exist.
     */
    public void loadData() {
        loadAppName();
        loadVersionName();
    }
}
