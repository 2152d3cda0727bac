/*
 * Base profile page for a single user. onCreate inflates the profile layout, binds its views and
 * routes the clicks of the buttons and basic-info area to this activity's own click handler. The
 * fields are protected so that subclasses can fill them; showAccountInfo shows one contact line
 * according to the account type. startCall requests the runtime permissions for an audio or video
 * call and then hands off to CallService. startChat opens the single chat screen.
 */
package com.nordevan.pellaro.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.service.CallService;
import com.nordevan.pellaro.utils.CameraUtil;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.NetworkUtils;
import com.nordevan.pellaro.utils.PermissionUtils;
import com.nordevan.pellaro.view.LockableButton;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户详情页.
 */
public class BasePersonInfoActivity extends KeyBoardControlActi {

    /**
     * 用户图像
     */
    protected AvatarImageView avatar;
    /**
     * 用户名.
     */
    protected TextView usernameView;
    /**
     * email.
     */
    protected TextView emailView;
    /**
     * 电话号码
     */
    protected TextView phoneView;
    /**
     * 用户账号名称
     */
    protected TextView accountView;

    /**
     * 别名的整体布局
     */
    protected RelativeLayout aliasLayout;

    /**
     * 联系方式的整体布局
     */
    protected RelativeLayout contactLayout;

    /**
     * 好友操作（添加好友，聊天等）布局
     */
    protected LinearLayout friendOperateLayout;
    /**
     * 点击申请成为对方好友按钮
     */
    protected LockableButton applyFriendButton;

    /*拨打语音通话按钮*/
    protected TextView callView;
    /*拨打视频*/
    protected TextView videoCallView;
    /**
     * 点击进入对话框按钮
     */
    protected TextView sendMessageView;
    /**
     * 点击添加到收藏按钮
     */
    protected TextView favoriteView;
    /**
     * 别名输入框
     */
    protected EditText aliasEdit;
    /**
     * 联系方式输入框
     */
    protected EditText contactEdit;
    /**
     * description输入框
     */
    protected EditText descriptionEdit;
    /**
     * 输入框文本监听
     */
    protected TextWatcher textWatcher;

    /*额外信息*/
    protected LinearLayout extraInfoLayout;
    /**
     * The arrow, divider and extra-info views are only looked up here; nothing in this class
     * changes their visibility.
     */
    protected ImageView arrowView;//箭头
    protected RelativeLayout basicInfoLayout;//基本信息布局
    protected ImageView aliasDividerView;
    protected TextView deleteContactView;//删除按钮

    /**
     * 页面初始化并绑定监听事件
     */
    private void initViews() {
        setContentView(R.layout.page_personage_info);
        avatar = (AvatarImageView) findViewById(R.id.iv_head);
        usernameView = (TextView) findViewById(R.id.tv_username);
        emailView = (TextView) findViewById(R.id.tv_person_email);
        phoneView = (TextView) findViewById(R.id.tv_person_phone);
        accountView = (TextView) findViewById(R.id.tv_person_username);
        aliasLayout = (RelativeLayout) findViewById(R.id.rl_person_alias);
        contactLayout = (RelativeLayout) findViewById(R.id.rl_person_contact);
        friendOperateLayout = (LinearLayout) findViewById(R.id.id_ll_friend_operate);
        applyFriendButton = (LockableButton) findViewById(R.id.btn_apply_friend);
        aliasDividerView = (ImageView) findViewById(R.id.id_iv_alias_divider);
        arrowView = (ImageView) findViewById(R.id.id_iv_person_info_arrow);
        /*拨打电话*/
        callView = (TextView) findViewById(R.id.id_tv_person_call);
        /*拨打视频*/
        videoCallView = (TextView) findViewById(R.id.id_tv_video_call);
        sendMessageView = (TextView) findViewById(R.id.id_tv_person_send_message);
        favoriteView = (TextView) findViewById(R.id.id_tv_person_favorite);
        aliasEdit = (EditText) findViewById(R.id.id_et_person_alias);
        contactEdit = (EditText) findViewById(R.id.id_et_person_contact);
        descriptionEdit = (EditText) findViewById(R.id.et_description);
        extraInfoLayout = (LinearLayout) findViewById(R.id.layout_extra_person_info);
        basicInfoLayout = (RelativeLayout) findViewById(R.id.id_rl_user_basic_info);
        deleteContactView = (TextView) findViewById(R.id.tv_delete_contact);

        // Every setOnClickListener(this) call needs this activity to be a View.OnClickListener
        // through its superclass chain, so all of these clicks arrive in one handler, which must
        // tell them apart by view id.
        applyFriendButton.setOnClickListener(this);
        callView.setOnClickListener(this);
        videoCallView.setOnClickListener(this);
        sendMessageView.setOnClickListener(this);
        basicInfoLayout.setOnClickListener(this);
        //收藏用户
        favoriteView.setOnClickListener(this);
        deleteContactView.setOnClickListener(this);

        // The watcher is only built in initViews; nothing in this class registers it on the edit
        // fields.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabling confirm only while one of the three fields has focus means text set
                // from code while no field is focused leaves the confirm state unchanged. Nothing
                // in this watcher ever disables it again.
                if (aliasEdit.hasFocus() || contactEdit.hasFocus() || descriptionEdit.hasFocus()) {
                    setConfirmEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }


    /**
     * 创建实际拨打语音或者视频请求
     *
     * @param callType 类型
     * @param account  账号
     * @param nickName 昵称
     */
    public void startCall(final int callType, final String account, final String nickName) {
        LogUtils.log(TAG, "newCall callType=" + callType);

        String[] audioPermissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        String[] videoPermissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        // Audio is the default set; only callType 1 swaps in the video set, which adds CAMERA. Any
        // other value still asks for the audio permissions before being rejected inside
        // gotPermissions.
        String[] permissions = audioPermissions;
        if (callType == 1) {
            permissions = videoPermissions;
        }
        PermissionUtils.requestPermissions(BasePersonInfoActivity.this, permissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void gotPermissions() {
                LogUtils.log(TAG, "newCall gotPermissions");
                // A network type of 5 is treated as having no connection, so no call is started
                // and a toast is shown instead.
                if (NetworkUtils.getNetworkType(BasePersonInfoActivity.this) == 5) {
                    toast(R.string.tip_network_no);
                } else {
                    if (callType == 0) {
                        // callType 0 starts an audio call. The same CallService.start is used for
                        // video, with callType passed through so the service can tell them apart.
                        CallService.start(BasePersonInfoActivity.this, true, account, nickName, callType);//拨打音频
                    } else if (callType == 1) {
                        //如果没有拍照权限，提示权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || CameraUtil.isCameraAvailable()) {
                            //拨打视频
                            CallService.start(BasePersonInfoActivity.this, true, account, nickName, callType);

                        } else {
                            // This is reached only below Android M when
                            // CameraUtil.isCameraAvailable() is false. On M and above, CAMERA was
                            // already granted through the runtime request, so the video call
                            // starts without this check.
                            LogUtils.log(TAG, "newCall no camera permission");
                            Toast.makeText(BasePersonInfoActivity.this, R.string.no_camera_permission, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        LogUtils.log(TAG, "newCall callType=" + callType + " is not support>error!");
                    }
                }
            }

            @Override
            public void rejectPermissions(List<String> denied) {
                // Any denial shows the audio-permission toast, even when the denied permission was
                // CAMERA for a video call.
                toast(R.string.no_audio_permission);
            }

            @Override
            public boolean showDialog(Activity activity, PermissionUtils.PermissionRationale callback) {
                return false;
            }
        });
    }

    /**
     * 显示用户的账户信息（基本信息中的其中一项）
     *
     * @param userInfo 用户数据
     */
    public void showAccountInfo(User userInfo) {
        // Account type "0" shows the email, "1" the phone and "2" the account id; any other type
        // shows nothing. Only the matching view becomes visible, and an empty value returns before
        // its visibility is touched. The text is the localized label followed by the value, for
        // example the email label plus getShowEmail(this).
        if (userInfo == null) {
            LogUtils.log(TAG, "setUserAccountType userInfo->error");
            return;
        }
        String accountType = userInfo.getAccountType();
        if ("0".equals(accountType)) {//邮箱
            //检测是否为空，为空不显示
            if (StringUtils.isEmpty(userInfo.getEmail())) {
                return;
            }

            emailView.setVisibility(View.VISIBLE);
            emailView.setText(getResources().getString(R.string.user_info_email) + userInfo.getShowEmail(this));
        } else if ("1".equals(accountType)) {//电话号码
            //检测是否为空，为空不显示
            if (StringUtils.isEmpty(userInfo.getTelephone())) {
                return;
            }

            phoneView.setVisibility(View.VISIBLE);
            phoneView.setText(getResources().getString(R.string.user_info_phone) + userInfo.getShowPhone(this));
        } else if ("2".equals(accountType)) {//账号名称
            //检测是否为空，为空不显示
            if (StringUtils.isEmpty(userInfo.getAccountId())) {
                return;
            }

            accountView.setVisibility(View.VISIBLE);
            accountView.setText(getResources().getString(R.string.user_info_username) + userInfo.getAccountId());
        }
    }

    /**
     * 开启对话框
     *
     * @param account  账号
     * @param nickName 昵称
     */
    protected void startChat(String account, String nickName) {
        // The account and nickname are passed unchanged to SingleChatActivity.launch.
        SingleChatActivity.launch(this, account, nickName);
    }

    /**
     * 设置确认按钮是否可用
     */
    protected void setConfirmEnabled(boolean enable) {
        // Both the enabled state and the text color of the title bar's right item change together,
        // so a disabled confirm also looks gray.
        if (enable) {
            setRightLayoutEnable(true);
            setRightTvColor(getResources().getColor(R.color.confirm_text_color));
        } else {
            setRightLayoutEnable(false);
            setRightTvColor(getResources().getColor(R.color.text_gray));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are bound only after super.onCreate, so base-class setup is complete before
        // setContentView replaces the content.
        initViews();
    }
}
