/*
 * Network settings screen with a VPN switch and a TCP tunnel switch. onCreate builds the layout
 * and caches views in notifyVpnResult, fills the current state in showConnectFailedDialog, and
 * only then binds listeners, so the setOpened calls made during setup run with no listener
 * attached. VPN state comes from VpnStatusManager and is redrawn in onVpnStateChanged, while the
 * tunnel flag lives in LocalConfig and is pushed to CoreHolder on every toggle.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.vpn.BaseVpnActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.LocalConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.manager.VpnStatusManager;
import com.nordevan.pellaro.presenter.vpn.EnumVpnStatus;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.view.SwitchView;

/**
 * description:网络设置-包含vpn设置.
 */
public class NetworkSetActivity extends BaseVpnActivity {

    private RelativeLayout vpnModeLayout;
    private SwitchView vpnModeSwitch;
    private ProgressBar vpnProgress;
    private TextView vpnStatusText;
    private RelativeLayout tcpTunnelLayout;
    private SwitchView tcpTunnelSwitch;
    private TextView tcpTunnelTip;

    /**
     * 启动网络设置.
     *
     * @param context 上下文.
     */
    public static void launchNetworkSettings(Context context) {
        ActivityUtils.startActivity(context, NetworkSetActivity.class);
    }

    /**
     * 初始化控件.
     */
    private void notifyVpnResult() {
        setMidText(R.string.network_setting_tip);
        setContentView(R.layout.page_network_set);

        vpnModeLayout = (RelativeLayout) findViewById(R.id.layout_vpn_mode);
        vpnModeSwitch = (SwitchView) findViewById(R.id.switchview_vpn_mode);
        vpnProgress = (ProgressBar) findViewById(R.id.id_pb_vpn_progress);
        vpnStatusText = (TextView) findViewById(R.id.id_tv_vpn_status);

        tcpTunnelLayout = (RelativeLayout) findViewById(R.id.layout_tcp_tunnel);
        tcpTunnelSwitch = (SwitchView) findViewById(R.id.switchview_tcp_tunnel);
        tcpTunnelTip = (TextView) findViewById(R.id.tv_tcp_tunnel_tip);
    }

    private void setTcpTunnelOpened(boolean opened) {
        tcpTunnelSwitch.setOpened(opened);
    }


    /**
     * Shows the VPN row only when AppConfig reports VPN support, then sets the VPN switch, spinner
     * and status text and the tunnel switch from the stored state.
     */
    private void showConnectFailedDialog() {
        vpnModeLayout.setVisibility(AppConfig.isVpnSupported() ? View.VISIBLE : View.GONE);
        updateVpnStatus();
        syncTcpTunnelState();
    }


    /**
     * 绑定对应的监听器.
     */
    private void bindListeners() {
        // VPN toggles call BaseVpnActivity's startVpn and stopVpn; the shown state is redrawn
        // whenever onVpnStateChanged is called.
        vpnModeSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View switchView) {
                stopVpn();
            }

            @Override
            public void toggleToOn(View switchView) {
                startVpn();
            }
        });
        tcpTunnelSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(View switchView) {
                setTcpTunnelEnabled(false);
            }

            @Override
            public void toggleToOn(View switchView) {
                setTcpTunnelEnabled(true);
            }
        });
    }

    /**
     * 更新vpn状态.
     */
    private void updateVpnStatus() {
        // Null or NONE shows the switch off with disconnected text, CONNECTING shows it on with
        // the spinner, and CONNECTED shows it on without the spinner; any other value leaves the
        // controls as they were. The status text is hidden when VPN is unsupported.
        EnumVpnStatus vpnStatus = VpnStatusManager.getVpnStatus();
        if (vpnStatus == null || vpnStatus == EnumVpnStatus.NONE) {
            vpnModeSwitch.setOpened(false);
            vpnProgress.setVisibility(View.GONE);
            vpnStatusText.setText(R.string.disconnected);
        } else if (vpnStatus == EnumVpnStatus.CONNECTING) {
            vpnModeSwitch.setOpened(true);
            vpnProgress.setVisibility(View.VISIBLE);
            vpnStatusText.setText(R.string.connecting);
        } else if (vpnStatus == EnumVpnStatus.CONNECTED) {
            vpnModeSwitch.setOpened(true);
            vpnProgress.setVisibility(View.GONE);
            vpnStatusText.setText(R.string.connected);
        }
        vpnStatusText.setVisibility(AppConfig.isVpnSupported() ? View.VISIBLE : View.GONE);
    }

    private void syncTcpTunnelState() {
        // Reads the saved flag with the application context; setTcpTunnelEnabled is what writes
        // it.
        setTcpTunnelOpened(LocalConfig.isTcpTunnelEnabled(VanishApplication.getAppContext()));
    }

    @Override
    public void onVpnStateChanged() {
        // vpn连接状态改变时的回调.
        updateVpnStatus();
    }

    /**
     * Persists the choice, applies it to the running core, then moves the switch to match, so the
     * stored flag, the core and the screen agree after each toggle.
     */
    public void setTcpTunnelEnabled(boolean enabled) {
        LocalConfig.setTcpTunnelEnabled(this, enabled);
        CoreHolder.getInstance().setTcpTunnel(enabled);
        setTcpTunnelOpened(enabled);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before the state is filled and before listeners are bound.
        notifyVpnResult();
        showConnectFailedDialog();
        // 绑定监听事件.
        bindListeners();
    }


}
