/*
 * Keeps one shared receiver for screen-on and screen-off broadcasts. registerScreenReceiver and
 * unregisterScreenReceiver register it dynamically with a context, and a flag makes repeat calls
 * do nothing. Each screen change asks the LinphoneCore to refresh its registrations, provided the
 * session setting allows it and a core exists. After that, the listener is notified if one is set.
 */
package com.nordevan.pellaro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 说明：监听屏幕亮和灭的广播接收者 <br/>
 */
public class ScreenOnOffReceiver extends BroadcastReceiver {
    /**
     * Created on the first getInstance call, with no synchronization around the null check.
     */
    private static ScreenOnOffReceiver instance;
    private ScreenStateListener listener;
    /**
     * Set only after registerReceiver is called, so unregisterReceiver runs only after a matching
     * register. The platform throws when unregistering a receiver that was never registered.
     */
    private boolean registered = false;

    public interface ScreenStateListener {
        /**
         * 屏幕点亮
         */
        void onScreenOn();

        /**
         * 屏幕熄灭
         */
        void onScreenOff();
    }

    public static ScreenOnOffReceiver getInstance() {
        if (instance == null) {
            instance = new ScreenOnOffReceiver();
        }
        return instance;
    }

    /**
     * 刷新注册，即重新注册
     */
    private void refreshRegisters() {
        final Context context = VanishApplication.getAppContext();
        // The setting is read on every screen change, so a change to it takes effect at the next
        // screen-on or screen-off.
        if (!SessionConfig.isRegisterRefreshEnabled(context)) {
            return;
        }
        if (CoreHolder.getCore() != null) {
            CoreHolder.getCore().refreshRegisters();
        }
    }

    public void registerScreenReceiver(Context context) {
        if (!registered) {
            registered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            LogUtils.i("ScreenOnOffReceiver", "注册屏幕亮起、熄灭广播接收者...");
            context.registerReceiver(this, filter);
        }
    }

    public void unregisterScreenReceiver(Context context) {
        if (registered) {
            registered = false;
            LogUtils.i("ScreenOnOffReceiver", "注销注册屏幕亮起、熄灭广播接收者...");
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both actions trigger the same registration refresh; only the listener callback differs
        // between them.
        if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {// 开屏
            LogUtils.i("ScreenOnOffReceiver", "--------ACTION_SCREEN_ON---------");
            refreshRegisters();
            if (listener != null) {
                listener.onScreenOn();
            }
        } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {// 锁屏
            LogUtils.i("ScreenOnOffReceiver", "--------ACTION_SCREEN_OFF---------");
            refreshRegisters();
            if (listener != null) {
                listener.onScreenOff();
            }
        }
    }
}
