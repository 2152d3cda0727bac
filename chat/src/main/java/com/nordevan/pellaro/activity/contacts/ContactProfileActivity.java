/*
 * Shows another user's profile, passed in as a serialized ContactProfile, and either applies to
 * add them as a friend or adds them to a team, depending on the from_team extra. In team mode
 * AddTeamMemberPresenter adds the member under parentId, posts RefreshTeamDataEvent and closes the
 * page. In friend mode, if the peer's config requires verification, a report is sent through
 * BurnMsgPresenter and the request waits 3000 ms on a Handler. If a
 * VerifyRemoteMineQrCodePageEvent with state 1 arrives during that wait, the friend is added
 * directly instead of through a verification request. finish drops any pending delayed request.
 */
package com.nordevan.pellaro.activity.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.config.AccountConfig;
import com.nordevan.pellaro.event.RefreshTeamDataEvent;
import com.nordevan.pellaro.event.VerifyRemoteMineQrCodePageEvent;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.presenter.AddTeamMemberPresenter;
import com.nordevan.pellaro.presenter.BurnMsgPresenter;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.LockableButton;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 查看名片和加好友
 */
public class ContactProfileActivity extends BaseActivity {

    /**
     * Both are set in onCreate: profile from the intent and views from the inflated layout.
     * profile stays null if the extra is missing, and showProfile then returns without filling the
     * page.
     */
    private ProfileViews views = null;
    private ContactProfile profile = null;

    //延迟执行加好友
    private Handler handler;

    /**
     * Created in onCreate and used only for team additions.
     */
    private AddTeamMemberPresenter presenter;

    /**
     * Read from the from_team extra; it decides both the button label and which path applyFriend
     * takes.
     */
    private boolean fromTeam = false;

    /**
     * The team parent passed to addMember; it is null when the extra was not supplied.
     */
    private String parentId;

    /** 我先打开二维码页面，其他陌生用户再扫一扫 */
    private boolean mineQrOpened = false;

    /**
     * Built with a null argument and used only to report friend-verification attempts.
     */
    private BurnMsgPresenter statPresenter = new BurnMsgPresenter(null);


    /**
     * Binds the profile widgets by id; initViews builds it after setContentView.
     */
    public class ProfileViews {

        /** 头像 */
        public AvatarImageView avatarView;

        public ImageView arrowView;

        /** 用户名或昵称 */
        public TextView usernameView;

        /** 邮箱 */
        public TextView emailView;

        /** 电话 */
        public TextView phoneView;

        /** 申请好友 */
        public LockableButton applyButton;

        public ProfileViews(Activity activity) {
            avatarView = activity.findViewById(R.id.iv_head);
            arrowView = activity.findViewById(R.id.id_iv_profile_info_arrow);
            usernameView = activity.findViewById(R.id.tv_profile_username);
            emailView = activity.findViewById(R.id.tv_profile_email);
            phoneView = activity.findViewById(R.id.tv_profile_phone);
            applyButton = activity.findViewById(R.id.btn_apply_friend);
        }
    }

    /**
     * Carried in the intent under "profile". The string fields default to "", so getters return ""
     * rather than null unless a setter stores null; peerConfig defaults to 0 and is passed to
     * User.isFriendVerify.
     */
    public static class ContactProfile implements Serializable {
        private static final long serialVersionUID = 139396980398625354L;
        private String code = "";
        private String name = "";
        private String email = "";
        private String phone = "";
        private String avatar = "";
        private String accountId = "";
        private String accountType = "";
        private int peerConfig;

        public String getAccountId() {
            return accountId;
        }

        public String getAccountType() {
            return accountType;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCode() {
            return code;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }

        public int getPeerConfig() {
            return peerConfig;
        }

        public String getPhone() {
            return phone;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        public void setAccountType(String accountType) {
            this.accountType = accountType;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPeerConfig(int peerConfig) {
            this.peerConfig = peerConfig;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

    }

    /**
     * The callback handles only the member-added case: it refreshes the team contact list via
     * EventBus and closes the page.
     */
    private void initPresenter(){
        AddTeamMemberPresenter.Callback listener = new AddTeamMemberPresenter.Callback() {
            @Override
            public void onMemberAdded(User user) {
                //刷新分支联系人列表
                EventBus.getDefault().post(new RefreshTeamDataEvent());
                //关闭页面
                finish();
            }
        };
        presenter = new AddTeamMemberPresenter(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadIntentExtras runs before initViews because initViews reads fromTeam, and showProfile
        // runs last because it writes into views.
        super.onCreate(savedInstanceState);
        loadIntentExtras();
        initViews();
        initPresenter();
        initHandler();
        showProfile(this.profile);
    }

    public void onEventMainThread(VerifyRemoteMineQrCodePageEvent event){
        LogUtils.info(TAG, "onEventMainThread EBVerifyRemoteMineQrCodePage isOpenMineQrCodePage"
                + event.getOpenState());
        // Only state 1 sets the flag, and nothing in this class clears it. It changes a pending
        // request only if it arrives within the 3000 ms wait in addFriend.
        if (event.getOpenState() == 1) {
            mineQrOpened = true;
        }
    }

    /**
     *  加载传入的好友信息
     */
    private void loadIntentExtras() {
        // These keys must match the ones written in start: "profile", "from_team" and "parentId";
        // from_team defaults to false.
        this.profile = (ContactProfile) getIntent().getSerializableExtra("profile");
        fromTeam = getIntent().getBooleanExtra("from_team", false);
        parentId = getIntent().getStringExtra("parentId");
    }

    public static void start(Context showProfilePagecontext, ContactProfile profile,
                             boolean isFromTeam, String parentId) {
        // The extras are written under the same keys that loadIntentExtras reads.
        Bundle bundle = new Bundle();
        bundle.putSerializable("profile", profile);
        bundle.putString("parentId", parentId);
        bundle.putBoolean("from_team", isFromTeam);
        ActivityUtils.startActivityWithBundle(showProfilePagecontext, ContactProfileActivity.class, bundle);
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        setMidText(R.string.personage_info);
        setContentView(R.layout.page_contact_profile);
        views = new ProfileViews(this);
        views.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactProfileActivity.this.applyFriend(profile);
            }
        });
        // In team mode the button shows the team-add label; the click still goes through
        // applyFriend, which picks the path.
        if (fromTeam) {
            views.applyButton.setText(getString(R.string.team_add));
        }
    }

    /**
     * 初始化handler
     */
    private void initHandler(){
        handler = new Handler();
    }

    /**
     * 加好友
     */
    private void addFriend() {
        // The progress dialog opens first and is closed by the add or apply callbacks, or by their
        // empty-code guard. For peers that need verification, the report is sent at once and the
        // request then waits 3000 ms. For example, if the QR-page event arrives after 1 s,
        // addFriendNoVerify runs at 3 s instead of addFriendWithVerify.
        showProgressDialog(R.string.send_ing);
        if (User.isFriendVerify(profile.getPeerConfig())) {
            // 好友加验证,需要统计
            sendAddFriendStat();
            // 延迟执行加好友,期间若已打开我的二维码页面则不需要验证
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mineQrOpened) {
                        addFriendNoVerify(profile.getCode());
                    } else {
                        addFriendWithVerify(profile.getCode());
                    }
                }
            }, 3000);
        } else {
            addFriendNoVerify(profile.getCode());
        }
    }

    /**
     * 发送加好友验证统计
     */
    private void sendAddFriendStat() {
        // Reports this device's IP and device id together with the peer's code and name; the last
        // argument is null.
        String myIp = AccountConfig.getIp(this);
        String myDeviceId = AccountConfig.getDeviceId(this);

        String peerCode = profile.getCode();
        String peerName = profile.getName();
        statPresenter.reportAddFriend(myIp,myDeviceId,peerCode,peerName,null);
    }

    /**
     * 更新好友信息
     */
    protected void showProfile(ContactProfile profile) {
        // A null profile leaves the page empty, and an empty name leaves the username view as laid
        // out.
        if (profile == null) {
            LogUtils.info(TAG, "initContactProfile  profile error");
            return;
        }

        if (!StringUtils.isEmpty(profile.getName())) {
            views.usernameView.setText(profile.getName());
        }

        String avatarUrl = profile.getAvatar();
        String peerCode = profile.getCode();
        // The fallback avatar resource is chosen from the peer's code and passed to AvatarLoader
        // along with the URL and name.
        int defaultAvatarResId = AvatarLoader.getDefaultAvatarRes(this, peerCode);
        AvatarLoader.loadAvatar(this, views.avatarView, avatarUrl,
                profile.getName(), defaultAvatarResId);

        String accountType = profile.getAccountType();
        // Without an account type the identity line is skipped, although the name and avatar are
        // already shown.
        if (StringUtils.isEmpty(accountType)) {
            LogUtils.info(TAG, "initContactProfile accountType->error");
            return;
        }
        String modeStr;
        TextView textView;
        // The account type picks the label and value written into emailView: "2" gives the
        // username label plus accountId, "0" the email label plus email, and "1" the phone label
        // plus phone. For example, type "1" with phone "12345" shows the phone label followed by
        // 12345. Any other type leaves the view unchanged.
        if ("2".equals(accountType)) {
            String accountId = profile.getAccountId();
            modeStr = getResources().getString(R.string.user_info_username);
            textView = views.emailView;
            textView.setText(modeStr + accountId);
        } else if ("0".equals(accountType)) {
            String email = profile.getEmail();
            modeStr = getResources().getString(R.string.user_info_email);
            textView = views.emailView;
            textView.setText(modeStr + email);
        } else if ("1".equals(accountType)) {
            String phone = profile.getPhone();
            modeStr = getResources().getString(R.string.user_info_phone);
            textView = views.emailView;
            textView.setText(modeStr + phone);
        } else {
            return;
        }
    }

    /**
     * 添加好友
     * @param newFriend 要添加的联系人
     */
    protected void applyFriend(ContactProfile newFriend) {
        // newFriend is used only in team mode; the friend path reads the profile field instead.
        if(fromTeam){
            //加入团队
            presenter.addMember(parentId, newFriend.getCode());
        }else {
            //加好友
            addFriend();
        }

    }

    /**
     * 添加好友需要验证
     * @param remoteCode 对方Code
     */
    private void addFriendWithVerify(String remoteCode){
        // An empty code closes the progress dialog and stops without a network call.
        if(TextUtils.isEmpty(remoteCode)){
            LogUtils.info(TAG,"addFriendWithVerify remoteCode is null>error!");
            dismissProgressDialog();
            return;
        }
        InviteApi.applyFriend(remoteCode, new ApiCallback<BaseEntity<Object>>(this, true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> result) {
                // Success closes the dialog and the page; on failure only the dialog closes, so
                // the user stays on the profile and can tap again.
                super.onSuccess(result);
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissProgressDialog();
            }
        });
    }

    /**
     * 添加好友不需要验证
     * @param remoteCode 对方Code
     */
    private void addFriendNoVerify(String remoteCode){
        // Same empty-code guard as the verified path: the dialog closes and no request is sent.
        if(TextUtils.isEmpty(remoteCode)){
            LogUtils.info(TAG,"addFriendNoVerify remoteCode is null>error!");
            dismissProgressDialog();
            return;
        }
        InviteApi.addFriend(remoteCode, new ApiCallback<BaseEntity<Object>>(this, true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> result) {
                // As with the apply request, success closes the page and failure leaves it open
                // with the dialog dismissed.
                super.onSuccess(result);
                dismissProgressDialog();
                finish();
            }

            @Override
            public void onFail() {
                super.onFail();
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void finish() {
        // 释放handler
        super.finish();
        // super.finish runs first, then the pending delayed request is removed, so leaving during
        // the 3000 ms wait sends no add request.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }
}
