/*
 * What the about presenter may call on its screen: show the app name and version, and fetch the
 * host activity.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus;

import android.app.Activity;

import com.telnevio.core.base.BaseView;

public interface AboutUsView extends BaseView {
    void showAppName(String appName);

    void showVersionName(String versionName);

    Activity getActivity();
}
