/*
 * Keeps the VPN tunnel state as static volatile fields that any thread can read. isVpnOn and
 * isOpen report the same flag.
 */
package com.nordevan.pellaro.manager;

import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.presenter.vpn.EnumVpnStatus;

/**
 * State of the VPN tunnel.
 */
public class VpnStatusManager {

    private static volatile boolean vpnOn;
    private static volatile EnumVpnStatus status = EnumVpnStatus.NONE;

    public static boolean isVpnOn() {
        return vpnOn;
    }

    /**
     * The status follows the flag: true gives CONNECTED and false gives NONE, while setVpnStatus
     * changes only the status and leaves the flag.
     */
    public static void setVpnOn(boolean on) {
        vpnOn = on;
        status = on ? EnumVpnStatus.CONNECTED : EnumVpnStatus.NONE;
    }

    public static boolean isOpen() {
        return vpnOn;
    }

    public static boolean isVpnAvailable() {
        return AppConfig.isVpnSupported();
    }

    public static EnumVpnStatus getVpnStatus() {
        return status;
    }

    public static void setVpnStatus(EnumVpnStatus vpnStatus) {
        status = vpnStatus;
    }
}
