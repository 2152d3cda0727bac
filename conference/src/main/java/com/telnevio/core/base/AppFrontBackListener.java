/*
 * Receives front and back events from AppLifecycleHelper. On each event it sets the static
 * BaseApplication.isForeground flag and passes the activity to ActivityLifecycleDispatcher, as
 * created on front and as destroyed on back.
 */
package com.telnevio.core.base;

import android.app.Activity;

import com.telnevio.core.activity.ActivityLifecycleDispatcher;
import com.telnevio.core.utils.Logger;

class AppFrontBackListener implements AppLifecycleHelper.FrontBackListener {
    final BaseApplication application;

    AppFrontBackListener(BaseApplication application) {
        this.application = application;
    }

    public void onFront(Activity activity) {
        Logger.debug("testTime", "setAppFrontBackListener onFront");

        BaseApplication.isForeground = true;
        ActivityLifecycleDispatcher.getInstance().dispatchCreated(activity);

    }

    public void onBack(Activity activity) {
        Logger.debug("testTime", "setAppFrontBackListener onBack");

        BaseApplication.isForeground = false;
        ActivityLifecycleDispatcher.getInstance().dispatchDestroyed(activity);

    }
}
