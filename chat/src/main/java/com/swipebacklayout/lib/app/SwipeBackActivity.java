package com.swipebacklayout.lib.app;

import com.nordevan.pellaro.activity.BaseActivity;

/**
 * The app's swipe-back base on its own BaseActivity: pages built on it close with a swipe from
 * the left edge (BaseActivity's swipe-back helper) and keep BaseActivity's title bar, toasts and
 * keyboard handling.
 */
public abstract class SwipeBackActivity extends BaseActivity {

    public SwipeBackActivity() {
        mIsCanSwipeBack = true;
    }
}
