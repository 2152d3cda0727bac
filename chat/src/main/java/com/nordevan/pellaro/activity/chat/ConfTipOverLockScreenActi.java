/*
 * Shows the conference tip over the lock screen: its configureWindow hook adds flags that dismiss
 * the keyguard, show when locked, and turn the screen on and keep it on.
 */
package com.nordevan.pellaro.activity.chat;

import android.view.WindowManager;

/**
 * 锁屏上显示的会议提示
 */
public class ConfTipOverLockScreenActi extends ConfTipActivity {
    @Override
    protected void configureWindow() {
        super.configureWindow();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
