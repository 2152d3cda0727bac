/*
 * Connects Android activity lifecycle callbacks to a FrontBackListener: registerCallback stores
 * the listener and registers one AppLifecycleCallbacks built with this helper.
 */
package com.telnevio.core.base;

import android.app.Activity;
import android.app.Application;

public class AppLifecycleHelper {
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new AppLifecycleCallbacks(this);
    FrontBackListener callback;

    /**
     * Each call registers the same callbacks object with the application again.
     */
    public void registerCallback(Application application, FrontBackListener callback) {
        this.callback = callback;
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public interface FrontBackListener {
        void onFront(Activity activity);

        void onBack(Activity activity);
    }

}
