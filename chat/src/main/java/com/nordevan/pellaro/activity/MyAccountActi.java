/*
 * Shows the signed-in user's profile page: avatar and username, the SIP registration status of the
 * current account, and entries to the avatar upload, password change and device management
 * screens. onCreate binds views, then loadData fills the username and avatar and reads the current
 * registration state from the Linphone core's default proxy config. Later state changes arrive as
 * RegistrationEvent through onEventMainThread, and both paths go through
 * refreshRegistrationStatus, which sets the account text and colors it by state. The avatar is
 * reloaded in every onResume so a new picture shows after returning from the upload screen.
 */
package com.nordevan.pellaro.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.core.CoreHolder;
import com.nordevan.pellaro.event.RegistrationEvent;
import com.nordevan.pellaro.manager.CallManager;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Class: MyAccountActi <br>
 * Description: 个人主页 <br>
 */
public class MyAccountActi extends BaseActivity {

    private RelativeLayout headLayout;
    private RelativeLayout registerStatusLayout;
    private RelativeLayout modifyPwdLayout;
    private RelativeLayout devicesManagerLayout;
    private TextView  usernameText;
    private TextView  registrationStatusText;
    private AvatarImageView avatarImage;
    private TextView contactDetailText;
    private View lineAboveModifyPwd;

    private void initViews() {
        setMidText(R.string.my_account);
        setContentView(R.layout.page_my_account);

        headLayout = (RelativeLayout) findViewById(R.id.layout_head);
        registerStatusLayout = (RelativeLayout) findViewById(R.id.layout_register_status);
        modifyPwdLayout = (RelativeLayout) findViewById(R.id.layout_modify_pwd);
        usernameText = (TextView) findViewById(R.id.tv_username);
        registrationStatusText = (TextView) findViewById(R.id.tv_registation_status);
        avatarImage = (AvatarImageView) findViewById(R.id.iv_head);
        contactDetailText = (TextView) findViewById(R.id.id_tv_contact_detail);
        lineAboveModifyPwd = findViewById(R.id.line_above_modify_pwd);

        headLayout.setOnClickListener(this);
        registerStatusLayout.setOnClickListener(this);
        modifyPwdLayout.setOnClickListener(this);

        // Runs after the password row and its divider line are bound, since it sets their
        // visibility.
        updateModifyPwdVisibility();

        devicesManagerLayout = (RelativeLayout) findViewById(R.id.layout_devices_manager);
        devicesManagerLayout.setOnClickListener(this);
    }


    /**
     * Register status. 刷新SIP注册状态
     *
     * @param registrationState the registration state
     */
    private void refreshRegistrationStatus(LinphoneCore.RegistrationState registrationState){
        /* 获取当前注册的账号类型 */
        int loginType = SessionConfig.getRegisteredType(getApplicationContext());
        /* 设置Sip注册状态 */
        String startText = "";
        // The account text is chosen by registered type: 1 local, 2 enterprise, 3 server account;
        // any other type leaves the text empty. It is set before the null check, so a null state
        // still updates the text but keeps the previous color and icon.
        if (loginType == 1) {
            startText = SessionConfig.getLocalAccount(getApplicationContext());
        } else if (loginType == 2) {
            startText = SessionConfig.getEnterpriseAccount(getApplicationContext());
        } else if (loginType == 3) {
            startText = SessionConfig.getServerAccount(getApplicationContext());
        }
        registrationStatusText.setText(startText);
        //加入空指针保护
        if(registrationState==null){
            return;
        }
        // RegistrationProgress changes only the color and keeps whatever right-hand icon was set
        // before; Ok shows the selected icon, and Failed, None and Cleared all show the unselected
        // one. Any other state leaves color and icon unchanged.
        if (registrationState == LinphoneCore.RegistrationState.RegistrationProgress) {
            registrationStatusText.setTextColor(getResources().getColor(R.color.registation_status_progress));
        }else if (registrationState == LinphoneCore.RegistrationState.RegistrationOk) {
            registrationStatusText.setTextColor(getResources().getColor(R.color.registation_status_success));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_member_selected2);
            // setCompoundDrawables draws the drawable with its current bounds, so they are set to
            // its minimum size first; with empty bounds the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            registrationStatusText.setCompoundDrawables(null, null, drawable, null);
        }else if (registrationState == LinphoneCore.RegistrationState.RegistrationFailed ||
                registrationState == LinphoneCore.RegistrationState.RegistrationNone ||
                registrationState == LinphoneCore.RegistrationState.RegistrationCleared) {
            registrationStatusText.setTextColor(getResources().getColor(R.color.registation_status_fail));
            Drawable drawable = getResources().getDrawable(R.drawable.ic_member_unselected2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            registrationStatusText.setCompoundDrawables(null, null, drawable, null);

        }
    }

    /**
     * Update modify pwd visibility.
     */
    private void updateModifyPwdVisibility(){
        // The row and its divider line are hidden together when the edition disables password
        // change or the registered type is 4, so no stray divider remains; for other types both
        // are shown unless the edition disables the feature.
        if (EditionConfig.isModifyPwdDisabled()
                || SessionConfig.getRegisteredType(this) == 4){
            lineAboveModifyPwd.setVisibility(View.GONE);
            modifyPwdLayout.setVisibility(View.GONE);
        }else {
            lineAboveModifyPwd.setVisibility(View.VISIBLE);
            modifyPwdLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载数据
     */
    private void loadData(){
        showUsername();
        refreshLinphoneStatus();
    }

    private void showUsername(){
        /* 显示用户昵称 */
        String username = SessionConfig.getUsername(getApplicationContext());
        loadAvatar();
        usernameText.setText(username);
    }

    /**
     * load user avatar
     */
    private void loadAvatar() {
        // Any exception while reading the user ID, looking up the cached URL or loading the image
        // is caught and printed, so a failure here does not propagate out of onCreate or onResume.
        try {
            /* 获取用户ID和头像URL */
            String userId = SessionConfig.getUserId(getApplicationContext());
            String avatarUrl = AvatarCache.getAvatarUrl(userId);
            // 用户账号
            String username = SessionConfig.getUsername(getApplicationContext());
            // The default avatar is picked from the user ID and passed to AvatarLoader together
            // with the cached URL and the username.
            int defaultAvator = AvatarLoader.getDefaultAvatar(this, userId);
            AvatarLoader.load(this, avatarImage, avatarUrl, username, defaultAvator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshLinphoneStatus(){
        //页面刚打开时 手动刷新一次 SIP注册状态
        LogUtils.debug(TAG, "initLinphoneRegistrationState");
        LinphoneCore lc = CoreHolder.getLinphoneCore();
        // With no Linphone core or no default proxy config, the initial refresh is skipped and the
        // status text keeps its layout value until a RegistrationEvent arrives.
        if (lc != null){
            LinphoneProxyConfig prxCfg = lc.getDefaultProxyConfig();
            if (prxCfg != null){
                LinphoneCore.RegistrationState currentState = prxCfg.getState();
                LogUtils.debug(TAG, "RegistrationState="+currentState);
                refreshRegistrationStatus(currentState);
            }
        }
    }

    /**
     * Named by the EventBus convention for main-thread delivery, so the view updates made through
     * refreshRegistrationStatus run on the UI thread.
     */
    public void onEventMainThread(RegistrationEvent event){
        LinphoneCore.RegistrationState currentState = event.getState();
        refreshRegistrationStatus(currentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first open the avatar loads twice, once through loadData in onCreate and again here;
        // this call is what refreshes it after returning from SelfHeadUploadActi.
        loadAvatar();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Class nextActi = null;
        int id = v.getId();
        if (id == R.id.layout_head){
            nextActi = SelfHeadUploadActi.class;
        }else if (id == R.id.layout_register_status){
            // Tapping the status row asks CallManager to register again and returns, staying on
            // this page instead of opening another screen.
            CallManager.getInstance().register(getApplicationContext());
            return;
        }else if (id == R.id.layout_modify_pwd){
            nextActi = ModifyPwdActi.class;
        }else if (id == R.id.layout_devices_manager) {
            DevicesManageActi.start(this);
            return;
        }
        // An id matching no branch leaves nextActi null, so no activity is started.
        if (nextActi != null){
            ActivityUtils.startActivity(this, nextActi);
        }
    }
}
