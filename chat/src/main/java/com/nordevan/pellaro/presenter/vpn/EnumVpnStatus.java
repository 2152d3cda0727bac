/*
 * Three VPN connection states: none, connecting and connected.
 */
package com.nordevan.pellaro.presenter.vpn;

//VPN连接状态
public enum EnumVpnStatus {
    NONE,
    CONNECTED,
    CONNECTING,
}
