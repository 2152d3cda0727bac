/*
 * Settings page that shows the user's avatar, name and phone number and a QQ group number. It also
 * has rows for login, feedback, joining the feedback group, sharing, about and logout. Each row
 * click, and a click on the title text, goes to a lazily created presenter, which pushes what to
 * display back through the GeneralSettingView callbacks. Logout takes two steps: the presenter
 * asks for confirmation through showConfirmLogoutDialog, and only the dialog's positive button
 * calls logout. onCreate fixes the order: find views, bind listeners, load settings. Event
 * handlers later refresh the name, the avatar or the login state.
 */
package com.weldefen.vp.setting.general;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.event.EBModifyUserInfo;
import com.nordevan.pellaro.event.EBRefreshAvatar;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.CommonDialog;
import com.weldefen.event.EventPhoneLoginStateChanged;

/**
 * 通用设置页面
 *
 */
public class GeneralSettingActivity extends BaseActivity {

    private LinearLayout loginLayout;
    private AvatarImageView avatarImage;
    private TextView nameText;
    private TextView phoneText;
    private LinearLayout feedbackLayout;
    private LinearLayout joinGroupLayout;
    private TextView qqText;
    private LinearLayout shareLayout;
    private LinearLayout aboutLayout;
    private LinearLayout logoutLayout;

    /**
     * Created on the first getPresenter call and reused afterwards. Both the click listeners and
     * the event handlers go through it.
     */
    private GeneralSettingPresenter presenter;

    private void initViews() {
        setMidText(R.string.setting);
        setContentView(R.layout.page_weldefen_general_setting);
        loginLayout = findViewById(R.id.layout_login);
        avatarImage = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        phoneText = findViewById(R.id.tv_phone_number);
        feedbackLayout = findViewById(R.id.layout_feedback);
        joinGroupLayout = findViewById(R.id.layout_join_feedback_group);
        qqText = findViewById(R.id.tv_qq);
        shareLayout = findViewById(R.id.layout_share_app);
        aboutLayout = findViewById(R.id.layout_about_us);
        logoutLayout = findViewById(R.id.layout_logout);
    }

    public static void start(Context context) {
        ActivityUtils.startActivity(context, GeneralSettingActivity.class);
    }

    private void bindListeners() {
        // The title view uses the activity itself as its listener, so its clicks arrive in the
        // onClick override below rather than in an anonymous listener.
        findViewById(R.id.midTxt).setOnClickListener(this);
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onLoginClick(GeneralSettingActivity.this);
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onFeedbackClick(GeneralSettingActivity.this);
            }
        });
        joinGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onJoinFeedbackGroupClick(GeneralSettingActivity.this);
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onShareAppClick(GeneralSettingActivity.this);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onAboutUsClick(GeneralSettingActivity.this);
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onLogoutClick(GeneralSettingActivity.this);
            }
        });
    }

    private void loadData() {
        getPresenter().loadSettings();
    }

    private GeneralSettingPresenter getPresenter() {
        if (presenter == null) {
            // These callbacks touch the view fields directly, so the presenter must not report
            // anything before initViews has run.
            presenter = new GeneralSettingPresenter(new GeneralSettingPresenter.GeneralSettingView() {
                @Override
                public void showDefaultAvatar() {
                    LogUtils.log(TAG, "showDefaultAvatar");
                    avatarImage.setImageResource(R.drawable.ic_account_default_head);
                }

                @Override
                public void showUsername(String username) {
                    LogUtils.log(TAG, "showUsername username=" + username);
                    nameText.setText(username);
                }

                @Override
                public void showPhoneNumber(String phoneNumber) {
                    LogUtils.log(TAG, "showUsername showPhoneNumber=" + phoneNumber);
                    phoneText.setText(phoneNumber);
                }

                @Override
                public void showAvatar(String selfCode, String selfName, String head) {
                    LogUtils.log(TAG, "showAvatar selfCode=" + selfCode + ",selfName=" + selfName + ",head=" + head);
                    // An empty or null selfCode falls back to the default head. Otherwise
                    // AvatarLoader picks a size for that code, and the head image is loaded with
                    // selfName passed along.
                    if (TextUtils.isEmpty(selfCode)) {
                        avatarImage.setImageResource(R.drawable.ic_account_default_head);
                    } else {
                        int avatarSize = AvatarLoader.getAvatarSize(GeneralSettingActivity.this, selfCode);
                        AvatarLoader.loadAvatar(GeneralSettingActivity.this, avatarImage, head,
                                selfName, avatarSize);
                    }
                }

                @Override
                public void showJoinQQGroupFailed() {
                    LogUtils.log(TAG, "showJoinQQGroupFailed");
                    // A failed attempt to join the QQ group only shows a toast and leaves the page
                    // as it is.
                    ToastUtils.show(R.string.contact_us_fail);
                }

                @Override
                public void setQQGroupNumber(String qqGroupNumber) {
                    LogUtils.log(TAG, "setQQGroupNumber qqGroupNumber=" + qqGroupNumber);
                    qqText.setText(qqGroupNumber);
                }

                @Override
                public void showConfirmLogoutDialog() {
                    LogUtils.log(TAG, "showComfirmLogoutDialog");
                    showLogoutDialog();
                }

                @Override
                public void setLogoutBtnVisible(int visible) {
                    LogUtils.log(TAG, "setLogoutBtnVisible");
                    logoutLayout.setVisibility(visible);
                }
            });
        }
        return presenter;
    }

    /**
     * Reached only through the presenter's showConfirmLogoutDialog callback. The positive button,
     * labelled with the account-switch text, is the one place that calls logout, and the negative
     * button does nothing.
     */
    private void showLogoutDialog() {
        // 弹出框询问是否登出
        new CommonDialog(this).build().setCancelable(false)
                .setTitle(getResources().getString(R.string.hint))
                .setMessage(getResources().getString(R.string.warn_exit))
                .setPositiveButton(getResources().getString(R.string.account_switch), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logging out is left to the presenter; the dialog holds no account state
                        // of its own.
                        getPresenter().logout();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base class still handles its own clicks. The title click
        // is handled only when the id matches midTxt.
        super.onClick(v);
        if (v.getId() == R.id.midTxt) {
            getPresenter().onTitleClick(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
        loadData();
    }

    /**
     * 修改用户信息
     * @param ebModifyUserInfo 修改用户信息
     */
    public void onEventMainThread(EBModifyUserInfo ebModifyUserInfo) {
        LogUtils.log(TAG, "onEventMainThread EBRefreshAvatar");
        // The new name is taken straight from the event and shown without the presenter, unlike
        // the avatar and login-state events.
        nameText.setText(ebModifyUserInfo.name);
    }

    public void onEventMainThread(EBRefreshAvatar ebRefreshAvatar) {
        LogUtils.log(TAG, "onEventMainThread EBRefreshAvatar");
        // Avatar refresh is left to the presenter, which reports back through the view callbacks.
        getPresenter().refreshAvatar();
    }

    /**
     * 登陆状态变更
     * @param eventPhoneLoginStateChanged 登陆状态变更
     */
    public void onEventMainThread(EventPhoneLoginStateChanged eventPhoneLoginStateChanged) {
        LogUtils.log(TAG, "onEventMainThread EBPhoneNumberLoginStateChanged");
        // The event's state is not passed on here; the presenter is only told that a change
        // happened.
        getPresenter().onLoginStateChanged();
    }
}
