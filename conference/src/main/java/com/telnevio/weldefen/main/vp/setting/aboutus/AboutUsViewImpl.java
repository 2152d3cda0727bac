/*
 * Carries the about presenter's output into the fragment. Names go into its text fields, the
 * loading state maps to the fragment's loading dialog, and the activity is taken from the
 * fragment.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus;

import android.app.Activity;

import com.telnevio.core.utils.Logger;

class AboutUsViewImpl implements AboutUsView {
    final AboutUsFragment fragment;

    AboutUsViewImpl(AboutUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showAppName(String appName) {
        Logger.info(fragment.tag, "showAppName appName=" + appName);
        fragment.appNameText.setText(appName);
    }

    @Override
    public void showVersionName(String versionName) {
        Logger.info(fragment.tag, "showVersionName versionName=" + versionName);
        fragment.versionText.setText(versionName);
    }

    @Override
    public void hideLoading() {
        fragment.dismissLoading();
    }

    @Override
    public void showMessage(String msg) {
        // A message is shown as the text of the loading dialog, not as a toast; hideLoading
        // dismisses that same dialog.
        fragment.showLoadingDialog(msg);
    }

    @Override
    public Activity getActivity() {
        return fragment.getActivity();
    }
}
