/*
 * Login callback that makes the home activity refresh its login state after either outcome, so
 * success and failure follow the same path.
 */
package com.telnevio.weldefen.main.vp.home;

import com.telnevio.weldefen.main.data.account.AccountManager;

class HomeLoginCallback implements AccountManager.LoginCallback {
     final HomeActivity activity;

    HomeLoginCallback(HomeActivity homeActivity) {
        activity = homeActivity;
    }

    @Override
    public void onSuccess() {
        activity.refreshLoginState();
    }

    @Override
    public void onFailure(String errorMsg) {
        activity.refreshLoginState();
    }
}
