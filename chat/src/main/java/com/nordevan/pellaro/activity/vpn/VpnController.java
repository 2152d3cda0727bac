/*
 * Turns the app's VPN mode flag in VpnStatusManager on or off and tells the optional callback
 * after each change; start first asks the system for VPN consent when it has not yet been given.
 */
package com.nordevan.pellaro.activity.vpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;

import com.nordevan.pellaro.callback.VpnCallback;
import com.nordevan.pellaro.manager.VpnStatusManager;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 登录界面的VPN模式开关：先取得系统的VPN授权（授权界面的结果回到 onResultOk），然后打开VPN模式.
 */
public class VpnController {

    private static final String TAG = "VpnController";
    /**
     * Request code under which the system consent screen is started, so its result can be told
     * apart when it returns to the activity.
     */
    private static final int REQUEST_VPN_PREPARE = 0x56;

    private Activity activity;
    private VpnCallback callback;

    public VpnController(Activity activity, VpnCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 打开VPN模式，未授权时先打开系统授权界面
     */
    public void start() {
        // VpnService.prepare returns null when consent is already given, so the mode is switched
        // on at once without showing any screen.
        Intent prepare = VpnService.prepare(activity);
        if (prepare != null) {
            LogUtils.info(TAG, "start: ask for vpn permission");
            activity.startActivityForResult(prepare, REQUEST_VPN_PREPARE);
        } else {
            onResultOk();
        }
    }

    /**
     * 已授权，打开VPN模式
     */
    public void onResultOk() {
        LogUtils.info(TAG, "vpn on");
        VpnStatusManager.setVpnOn(true);
        // The callback may be null; the flag is still set.
        if (callback != null) {
            callback.onVpnStateChanged();
        }
    }

    /**
     * 关闭VPN模式
     */
    public void stop() {
        LogUtils.info(TAG, "vpn off");
        VpnStatusManager.setVpnOn(false);
        if (callback != null) {
            callback.onVpnStateChanged();
        }
    }
}
