/*
 * Shows whether the Linphone SIP account is registered and offers a reconnect button,
 * pull-to-refresh reconnect and a VPN on/off switch. onCreate builds the views, wires the
 * listeners, then reads the current registration state from CoreHolder to set the initial display.
 * Later RegistrationEvent callbacks and VPN state callbacks repaint the same views. The
 * registerning flag is shared by the button, pull-to-refresh and the event handler, so a second
 * reconnect is not started while one is in progress. The VPN panel appears only when VPN is
 * supported and the network is connected.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.vpn.BaseVpnActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.UserConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.event.RegistrationEvent;
import com.nordevan.pellaro.manager.CallManager;
import com.nordevan.pellaro.manager.VpnStatusManager;
import com.nordevan.pellaro.presenter.vpn.EnumVpnStatus;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.SwitchView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.linphone.core.LinphoneCore;

public class LinphoneRegisterationActivity extends BaseVpnActivity {

    private Button registerSipButton;

    /**
     * Set only through updateReconnectButton; it is true after a RegistrationProgress event and
     * false after any other non-OK event.
     */
    private boolean registerning = false;

    private PtrClassicFrameLayout ptrFrameLayout;

    private LinearLayout contentLayout;

    private TextView reconnectNoticeView;

    private ImageView registeredStateIcon;
    private TextView  registeredTipView;

    // Vpn状态相关变量;
    private LinearLayout vpnControlLayout;
    private SwitchView vpnSwitch;
    private ProgressBar vpnProgressBar;
    private TextView vpnStatusView;

    /**
     * 启动函数
     * @param context   Context
     */
    public static void start(Context context) {
        // Opens this screen through ActivityUtils, so any Context can launch it.
        ActivityUtils.startActivity(context, LinphoneRegisterationActivity.class);
    }

    /**
     * Refresh vpn control layout.
     * @param isShowVpnControlWhenNetworkConnected Show vpn control when network connected.
     */
    private void refreshVpnControl(boolean isShowVpnControlWhenNetworkConnected) {
        // Every caller here passes true, so visibility depends on config and network: with VPN
        // supported and the network connected the panel is VISIBLE, and if either is false it is
        // GONE.
        setVpnControlVisible(AppConfig.isVpnSupported() && NetworkUtils.isNetworkConnected(this) && isShowVpnControlWhenNetworkConnected);
    }

    /**
     * 初始化界面及控件；
     */
    private void notifyVpnResult() {
        // setContentView must come first, because every findViewById below and in the helpers
        // reads from this layout.
        setContentView(R.layout.page_linphone_registeration);
        registeredStateIcon = (ImageView) findViewById(R.id.iv_registered_state);
        registeredTipView = (TextView) findViewById(R.id.tv_registered_tip);
        registerSipButton = (Button)findViewById(R.id.id_bt_register_sip);
        reconnectNoticeView = (TextView) findViewById(R.id.id_tv_reconnect_notice);
        initPtrFrame();
        // Looks up the VPN widgets, which setVpnControlVisible and updateVpnStatus dereference, so
        // it must run before bindListeners and initData.
        showConnectFailedDialog();
    }

    /**
     * 设置Vpn布局Visible;
     * @param show 是否显示
     */
    private void setVpnControlVisible(boolean show) {
        if(show){
            vpnControlLayout.setVisibility(View.VISIBLE);
            // Showing the panel also reloads the switch and label from VpnStatusManager, so it
            // never displays the state from before it was hidden.
            updateVpnStatus();
        }else{
            vpnControlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化Vpn控制相关控件。
     */
    private void showConnectFailedDialog() {
        vpnControlLayout =  (LinearLayout) findViewById(R.id.id_ll_vpn_control);
        vpnSwitch = (SwitchView) findViewById(R.id.id_switch_vpn_on);
        vpnProgressBar = (ProgressBar) findViewById(R.id.id_pb_vpn_progress);
        vpnStatusView = (TextView) findViewById(R.id.id_tv_vpn_status);
    }

    /**
     * 切换linphone注册状态；
     * @param isRegistrationOk 是否已注册成功
     */
    private void changeRegisteredState(boolean isRegistrationOk) {
        LogUtils.log(TAG, "changeRegisteredState isRegistrationOk=" + isRegistrationOk);
        // Registered hides the reconnect button and notice; any other state shows them so the user
        // can retry.
        if(isRegistrationOk) {
            //已连接
            setMidText(R.string.connected);
            registeredStateIcon.setBackgroundResource(R.drawable.networking);
            registeredTipView.setText(R.string.linphone_registered_tip);
            registerSipButton.setVisibility(View.GONE);
            reconnectNoticeView.setVisibility(View.GONE);
        } else {
            //未连接或连接失败
            setMidText(R.string.disconnected);
            registeredStateIcon.setBackgroundResource(R.drawable.neterro);
            registeredTipView.setText(R.string.linphone_unregistered_tip);
            registerSipButton.setVisibility(View.VISIBLE);
            reconnectNoticeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bind listeners
     */
    private void bindListeners() {
        registerSipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while an attempt is in progress; updateReconnectButton also
                // disables the button in that state.
                if(registerning) {
                    LogUtils.log(TAG, "mRegisterSipReconnect.setOnClickListener:connecting!");
                    return;
                }
                reconnectSip();
            }
        });
        // Toggling the switch directly starts or stops the VPN through the base activity's
        // methods; the display follows later through onVpnStateChanged.
        vpnSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                startVpn();
            }

            @Override
            public void toggleToOff(View view) {
                stopVpn();
            }
        });
    }

    /**
     * update linphone reconnect button status.
     * @param registerning whether registration is in progress
     */
    private void updateReconnectButton(boolean registerning) {
        // The flag is stored before the null check, so the state is recorded even if the views
        // have not been created yet.
        this.registerning =  registerning;
        if(registerSipButton == null) {
            return;
        }
        if(this.registerning) {
            registerSipButton.setText(R.string.connecting);
            registerSipButton.setEnabled(false);
        } else {
            registerSipButton.setText(R.string.sip_reconnect);
            registerSipButton.setEnabled(true);
        }

    }

    private void initPtrFrame() {
        ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        //下拉刷新时重新连接
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when contentLayout is scrolled to its top, so pulling
                // inside scrolled content does not trigger a reconnect.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, contentLayout, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // During an attempt the reconnect is skipped, but the refresh header is still
                // closed below.
                if(!registerning) {
                    reconnectSip();
                }
                // The header closes after a fixed 1000 ms, whether or not the reconnect has
                // finished; registration results arrive separately as events.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrameLayout.refreshComplete();
                    }
                }, 1000);
            }
        });
    }

    /**
     * reconnect linphone.
     */
    private void reconnectSip() {

        // Reconnects only when SIP is enabled in the user config; otherwise the button and
        // pull-to-refresh do nothing.
        if(UserConfig.isSipEnabled(getApplicationContext())) {
            CallManager.getInstance().reconnect(getApplicationContext());
        }
    }

    /**
     * init data.
     */
    private void initData() {
        boolean isRegistered = isSipRegistered();
        LogUtils.log(TAG, "initData isRegistered=" + isRegistered);
        // Sets the initial display from the stored state, because events fired before this screen
        // opened are not replayed here.
        changeRegisteredState(isRegistered);
        refreshVpnControl(true);

    }

    /**
     * get current linphone registered state.
     */
    private boolean isSipRegistered() {
        LogUtils.log(TAG, "getCurrentRegisteredState");
        CoreHolder linphoneManager = CoreHolder.getInstance();
        // A missing core is treated as not registered, so the screen shows the disconnected state
        // instead of failing.
        if(linphoneManager == null) {
            LogUtils.log(TAG, "getCurrentRegisteredState linphoneManager is null>error!");
            return false;
        }
        // Only RegistrationOk counts as registered; progress, failure and every other state return
        // false.
        return (linphoneManager.registrationState == LinphoneCore.RegistrationState.RegistrationOk) ?
                true:false;
    }

    /**
     * 获取并显示vpn当前连接状态
     */
    private void updateVpnStatus() {
        EnumVpnStatus vpnStatus = VpnStatusManager.getVpnStatus();
        // A null status is treated like NONE: the switch is off and the label reads disconnected.
        // Statuses other than NONE, CONNECTING and CONNECTED leave the widgets unchanged.
        if(vpnStatus == null || vpnStatus == EnumVpnStatus.NONE) {
            vpnSwitch.setOpened(false);
            vpnProgressBar.setVisibility(View.GONE);
            vpnStatusView.setText(R.string.disconnected);
            return;
        }
        if(vpnStatus == EnumVpnStatus.CONNECTING) {
            vpnSwitch.setOpened(true);
            vpnProgressBar.setVisibility(View.VISIBLE);
            vpnStatusView.setText(R.string.connecting);
        } else if(vpnStatus == EnumVpnStatus.CONNECTED) {
            vpnSwitch.setOpened(true);
            vpnProgressBar.setVisibility(View.GONE);
            vpnStatusView.setText(R.string.connected);
        }
    }

    @Override
    public void onVpnStateChanged() {
        // Repaints the switch from the latest status even if the panel is currently hidden.
        updateVpnStatus();
    }

    /*--Lifecycle start--*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before bindListeners attaches handlers and before initData writes to
        // them.
        notifyVpnResult();
        bindListeners();
        initData();
    }

    /*--Lifecycle end--*/


    /*--On event main thread notification start--*/
    public void onEventMainThread(RegistrationEvent event) {
        // Handles each registration update by repainting the status views and the reconnect
        // button.
        LinphoneCore.RegistrationState state = event.getState();
        if(state == LinphoneCore.RegistrationState.RegistrationOk) {
            //已连接成功！
            changeRegisteredState(true);
        } else {
            changeRegisteredState(false);
            // While registering, the screen shows disconnected and the button shows connecting and
            // is disabled; the early return skips the VPN panel refresh.
            if(state == LinphoneCore.RegistrationState.RegistrationProgress) {
                //正在尝试连接;
                updateReconnectButton(true);
                return;
            } else {
                //尝试连接失败或未连接;
                updateReconnectButton(false);
            }
        }
        // Reached after the OK and failed states, so a change in network availability is picked up
        // with each registration result.
        refreshVpnControl(true);
    }

    /*--On event main thread notification end--*/
}
