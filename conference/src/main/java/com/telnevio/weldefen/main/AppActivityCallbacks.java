/*
 * Turns activity lifecycle events from the shared dispatcher into app foreground and background
 * signals: creating an activity reports it as front, and destroying one reports it as background,
 * through OnFrontBackManager.
 */
package com.telnevio.weldefen.main;

import android.app.Activity;

import com.telnevio.core.activity.ActivityLifecycleDispatcher;
import com.telnevio.weldefen.main.handler.OnFrontBackManager;

class AppActivityCallbacks implements ActivityLifecycleDispatcher.ActivityListener {

    final BusinessApplication application;

    AppActivityCallbacks(BusinessApplication application) {
        this.application = application;
    }

    @Override
    public void onCreated(Activity activity) {
        OnFrontBackManager.onFront(activity);
    }

    @Override
    public void onDestroyed(Activity activity) {
        OnFrontBackManager.onBackground(activity);
    }
}
