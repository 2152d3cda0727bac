/*
 * Tracks whether any activity is started by counting start and stop events, and reports the app
 * coming to the front on the step from zero to one and going to the back on the step to zero. The
 * helper's callback is read at each event, so it may be set after registration.
 */
package com.telnevio.core.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities: the first start reports the app in front, the last stop reports it
 * in the back.
 */
class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    final AppLifecycleHelper helper;
    private int startedCount;

    AppLifecycleCallbacks(AppLifecycleHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the first start reports front; a second activity started on top takes the count to
        // 2 and reports nothing.
        if (startedCount == 1 && helper.callback != null) {
            helper.callback.onFront(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Clamps at zero, so an unmatched stop cannot push the count negative, though it still
        // reports back again.
        if (startedCount <= 0) {
            startedCount = 0;
            if (helper.callback != null) {
                helper.callback.onBack(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
