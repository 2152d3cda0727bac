/*
 * Reacts to the app coming back to the foreground. Unless the top activity is SplashActivity, it
 * starts ServerIpLoader's loop and runs an update check against the current activity. The result
 * goes to UpdateCheckCallback, which only logs it.
 */
package com.telnevio.weldefen.main.handler;

import android.app.Activity;

import com.telnevio.core.activity.ActivityStack;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.module.net.api.config.ServerIpLoader;
import com.telnevio.weldefen.main.vp.setting.aboutus.update.UpdatePresenter;
import com.telnevio.weldefen.main.vp.splash.SplashActivity;

/**
 * 监听前后台切换时做一些业务（回前台检查版本升级）
 */

public class OnFrontBackManager {

    /**
     * activity 回到前台
     *
     * @param activity activity
     */
    public static void onFront(Activity activity) {
        // Returning here skips both the server loop and the update check while the splash screen
        // is showing.
        if (activity instanceof SplashActivity) {
            Logger.info("OnFrontBackManager", "onFront top activity is SplashActivity>warn!");
            return;
        }

        ServerIpLoader.startLoop();

        // 更新检测
        checkUpdate();
    }

    /**
     * activity 切入后台
     */
    public static void onBackground(Activity activity) {
    }

    public static void checkUpdate() {

        Activity activity = ActivityStack.getInstance().currentActivity();

        // The presenter is built with a null argument and used only for this one check.
        UpdatePresenter updatePresenter = new UpdatePresenter(null);
        updatePresenter.checkUpdate(true, activity, new UpdateCheckCallback());
    }

}
