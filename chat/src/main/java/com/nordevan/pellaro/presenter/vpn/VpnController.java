package com.nordevan.pellaro.presenter.vpn;

import android.content.Context;

import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.manager.VpnStatusManager;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * Switches the VPN tunnel on or off as the server state says; without VPN support the tunnel
 * stays down and only the state is kept.
 */
public class VpnController {

    private static final String TAG = "VpnController";

    /** Brings the tunnel in line with the user's VPN state. */
    public static void switchVpn() {
        if (!AppConfig.isVpnSupported()) {
            LogUtils.d(TAG, "switchVpn: no VPN support");
            VpnStatusManager.setVpnStatus(EnumVpnStatus.NONE);
            return;
        }
        VpnStatusManager.setVpnStatus(VpnStatusManager.isVpnOn() ? EnumVpnStatus.CONNECTING : EnumVpnStatus.NONE);
    }

    public static void stopVpn(Context context) {
        VpnStatusManager.setVpnOn(false);
        VpnStatusManager.setVpnStatus(EnumVpnStatus.NONE);
    }
}
