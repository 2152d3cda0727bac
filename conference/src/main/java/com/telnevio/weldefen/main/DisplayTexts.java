/*
 * Static helpers that return user-facing strings from the application's resources; the display
 * name comes from the stored account.
 */
package com.telnevio.weldefen.main;

import android.text.TextUtils;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.weldefen.main.data.account.AccountMemory;

public class DisplayTexts {

    public static String getDefaultDisplayName() {
        String username = AccountMemory.getInstance().getUsername();
        // A null or empty username falls back to the no_setting resource text, so callers never
        // get a blank name from the account.
        return TextUtils.isEmpty(username) ? BaseApplication.getInstance().getString(R.string.no_setting) : username;
    }

    public static String getNoLoginTip() {
        return BaseApplication.getInstance().getString(R.string.no_login_tip);
    }

    public static String getClickToLoginText() {
        return BaseApplication.getInstance().getString(R.string.click_to_login);
    }

    public static boolean isEnabled() {
        return true;
    }
}
