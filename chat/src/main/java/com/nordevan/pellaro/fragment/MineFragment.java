/*
 * Builds the personal tab: it inflates the menu rows, shows the signed-in user's name, login
 * identifier, avatar and binding prompt, and sends each row tap to its screen. onViewReady
 * registers with EventBus, wires the views and creates the two presenters before loadData runs,
 * because loadData calls both presenters and the callbacks write into the views. User details are
 * first drawn from SessionConfig and AvatarCache. They are drawn again when the member presenter
 * returns server data; refreshUserInfo handles the text, the avatar and the bind state together.
 * The EventBus handlers for profile, avatar, status, badge and permission events re-run parts of
 * that path. The emailBound and phoneBound flags set by updateBindStatus drive both the unbind tip
 * and the arguments passed to the bind screens.
 */
package com.nordevan.pellaro.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.activity.MyArchiveActivity;
import com.nordevan.pellaro.activity.SafetyActivity;
import com.nordevan.pellaro.activity.bind.BindMyEmailActivity;
import com.nordevan.pellaro.activity.bind.BindMyPhoneActivity;
import com.nordevan.pellaro.activity.cloud.MyCloudDriveActivity;
import com.nordevan.pellaro.activity.qrcode.ShowUserQrCodeActivity;
import com.nordevan.pellaro.activity.setting.GeneralSettingActivity;
import com.nordevan.pellaro.activity.setting.MyProfileActivity;
import com.nordevan.pellaro.activity.setting.MyStatusActivity;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.config.DebugConfig;
import com.nordevan.pellaro.cache.DeptManager;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.MyStatus;
import com.nordevan.pellaro.event.AccountVerifyEvent;
import com.nordevan.pellaro.event.DeptExitEvent;
import com.nordevan.pellaro.event.EBBindStatus;
import com.nordevan.pellaro.event.EBModifyUserInfo;
import com.nordevan.pellaro.event.EBMyStatusEvent;
import com.nordevan.pellaro.event.EBRefreshAvatar;
import com.nordevan.pellaro.event.EBUserPermissionUpdate;
import com.nordevan.pellaro.event.autostart.EBAutoStartBadgeEvent;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.presenter.MyStatusPresenter;
import com.nordevan.pellaro.presenter.DeptMemberPresenter;
import com.nordevan.pellaro.retorfit.api.ApiUrls;
import com.nordevan.pellaro.retorfit.entity.UserPermission;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.AvatarUrlUtil;
import com.nordevan.pellaro.utils.CountryUtils;
import com.nordevan.pellaro.utils.ExceptionUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ShareUtil;
import com.ypy.eventbus.EventBus;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 个人页(Fragment)
 */
public class MineFragment extends BaseFragment {

    private AvatarImageView avatarView;
    private TextView usernameText;
    private TextView myStatusBadge;
    private TextView accountIdText;
    private TextView emailText;
    private TextView phoneText;
    private TextView myStatusText;
    private LinearLayout permissionTipLayout;
    private TextView permissionTipText;
    private TextView unbindTipText;
    /**
     * Set from bit 1 (email) and bit 2 (phone) of the bind status in updateBindStatus. Read by
     * updateUnbindTip and passed to the email and phone bind screens.
     */
    private boolean emailBound;
    private boolean phoneBound;
    private DeptMemberPresenter userInfoPresenter;
    private MyStatusPresenter myStatusPresenter;
    private TextView autoStartBadge;
    private RelativeLayout safetyLayout;

    /**
     * This flag and myStatusRedBadge are ORed in updateAutoStartBadge, so the shared badge stays
     * visible while either one is true.
     */
    private boolean autoStartRedBadge = false;
    private boolean myStatusRedBadge = false;

    /**
     * “我的档案”上面的分隔线
     */
    private View archiveDivider;

    /**
     * Inflates fragment_mine into the base content area and must run before anything that touches
     * the view fields. The title tap is sent to onClick, which has no branch for it and so only
     * reaches super.onClick.
     */
    private void initViews() {
        setMidTextRes(R.string.mine_title);
        setLeftVisibility(View.GONE);
        findView(R.id.midTxt).setOnClickListener(this);

        addContentView(R.layout.fragment_mine);
        myAccountLayout = findView(R.id.rl_mine_my_account);
        generalSettingLayout = findView(R.id.rl_mine_general_setting);
        qrCodeLayout = findView(R.id.rl_my_qr_code);
        tellFriendLayout = findView(R.id.id_rl_tell_friend);
        myStatusLayout = findView(R.id.rl_mine_my_status);
        cloudDriveLayout = findView(R.id.rl_my_cloud_drive);
        archiveLayout = findView(R.id.rl_my_archive);
        avatarView = findView(R.id.iv_head);
        usernameText = findView(R.id.tv_username);
        emailText = findView(R.id.tv_person_email);
        accountIdText = findView(R.id.tv_person_accountid);
        phoneText = findView(R.id.tv_person_phone);
        myStatusText = findView(R.id.my_status_txt);
        myStatusBadge = findView(R.id.iv_mystatus_badge);
        permissionTipLayout = findView(R.id.layout_permission_tip);
        permissionTipText = findView(R.id.tv_permission_tip);
        unbindTipText = findView(R.id.tv_unbind_tip);
        archiveLayout.setOnClickListener(this);

        archiveDivider = findView(R.id.id_view_above_my_archive_divider);
        autoStartBadge = findView(R.id.tv_auto_start_badge);
        safetyLayout = findView(R.id.layout_safety);
        myAccountLayout.setOnClickListener(this);
        generalSettingLayout.setOnClickListener(this);
        tellFriendLayout.setOnClickListener(this);
        myStatusLayout.setOnClickListener(this);

        qrCodeLayout.setOnClickListener(this);
        cloudDriveLayout.setOnClickListener(this);
        permissionTipLayout.setOnClickListener(this);
        safetyLayout.setOnClickListener(this);
        unbindTipText.setOnClickListener(this);

        // hideCloudDrive always hides the row and returns false, so the archive divider is hidden
        // on every call.
        boolean cloudDriveShown = hideCloudDrive();

        // 若不显示备份盘，就把之上的分隔线隐藏掉
        if(!cloudDriveShown){
            archiveDivider.setVisibility(View.GONE);
        }

        // Exactly one of the status row and the share row is shown. When the status feature is on,
        // the status row takes the share row's place.
        if (EditionConfig.isMyStatusEnabled()) {
            myStatusLayout.setVisibility(View.VISIBLE);
            tellFriendLayout.setVisibility(View.GONE);
        } else {
            myStatusLayout.setVisibility(View.GONE);
            tellFriendLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 设置权益提示
     *
     */
    private void setPermissionTip(String permissionTip) {
        LogUtils.debug(tag, "setPermissionTipTextView not set");
        permissionTipLayout.setVisibility(View.GONE);

    }

    /**
     * Shows only the identifier that matches the stored login type: 1 shows the email, 2 the
     * formatted phone and 3 the account id. Each is hidden when empty, and the other two are
     * always hidden. Any other login type leaves all three views as they were. Ends by loading the
     * avatar and applying the bind status, which also refreshes the unbind tip. It needs an
     * attached activity, since it reads the login type through getActivity().
     */
    private void refreshUserInfo(String username, int bindStatus, String accountId, String email, String telephone, String avatarUrl) {
        usernameText.setText(username);

        int loginType = SessionConfig.getLoginType(getActivity().getApplicationContext());

        if (loginType == 1) {
            accountIdText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            if (StringUtils.isEmpty(email)) {
                emailText.setVisibility(View.GONE);
            } else {
                emailText.setVisibility(View.VISIBLE);
                emailText.setText(getResources().getString(R.string.user_info_email) + email);
            }
        } else if (loginType == 2) {
            emailText.setVisibility(View.GONE);
            accountIdText.setVisibility(View.GONE);
            if (StringUtils.isEmpty(telephone)) {
                phoneText.setVisibility(View.GONE);
            } else {
                phoneText.setVisibility(View.VISIBLE);
                phoneText.setText(getResources().getString(R.string.user_info_phone) +
                        CountryUtils.formatPhone(telephone));
            }
        } else if (loginType == 3) {
            emailText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            if (StringUtils.isEmpty(accountId)) {
                accountIdText.setVisibility(View.GONE);
            } else {
                accountIdText.setText(getResources().getString(R.string.user_info_username) + accountId);
                accountIdText.setVisibility(View.VISIBLE);
            }
        }
        loadAvatar(avatarUrl);
        applyBindStatus(bindStatus);
    }

    /**
     * 是否显示备份盘菜单
     *
     * @return true显示,反之不显示
     */
    private boolean hideCloudDrive() {
        cloudDriveLayout.setVisibility(View.GONE);
        return false;

    }

    /**
     * Creates both presenters with their callbacks; loadData depends on this having run. Most
     * callbacks are empty. The progress dialog opened in onShowProgress is closed by
     * onRequestFinished or by the exit-department callbacks.
     */
    private void initPresenters() {
        DeptMemberPresenter.DeptMemberCallback userInfoCallback = new DeptMemberPresenter.DeptMemberCallback() {
            @Override
            public void onShowProgress(String toastStr) {
                showProgressDialogIfAlive(toastStr);
            }

            @Override
            public void onOperationFailed(String toastStr) {
            }

            @Override
            public void onOperationSuccess(String toastStr) {
            }

            @Override
            public void onExitDeptFailed(String toastStr) {
                dismissProgressDialog();
            }

            @Override
            public void onExitDeptSuccess(String toastStr) {
                dismissProgressDialog();
                // Leaving a department is reported only by posting this event; this fragment does
                // nothing else with it.
                EventBus.getDefault().post(new DeptExitEvent());

            }

            @Override
            public void onUserInfoFailed(String toastStr) {
            }

            @Override
            public void onRequestFinished() {
                dismissProgressDialog();
            }

            @Override
            public void onNoData() {
            }

            @Override
            public void onUserInfoLoaded(UserInDeptPojo userInDeptPojo) {
                if (userInDeptPojo == null) {
                    return;
                }
                // Keeps the server copy so onUnbindTipClick can pass its email, phone, country
                // code and account id to the bind screens. Until this runs, that click is ignored.
                userInfo = userInDeptPojo;
                refreshUserInfo(userInDeptPojo.getUsername(), userInDeptPojo.getBindstatus(), userInDeptPojo.getAccountid(), userInDeptPojo.getEmail(),
                        userInDeptPojo.getTelephone(), AvatarUrlUtil.getFullUrl(userInDeptPojo.getAvatar()));
                // A failure to cache the avatar url is printed and skipped; the details already
                // drawn stay on screen.
                try {
                    AvatarCache.put(userInDeptPojo.getCode(), AvatarUrlUtil.getFullUrl(userInDeptPojo.getAvatar()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadStart() {
            }
        };
        userInfoPresenter = new DeptMemberPresenter(userInfoCallback);
        myStatusPresenter = new MyStatusPresenter(new MyStatusPresenter.MyStatusCallback() {
            @Override
            public void onCurrentStatusFailed(String toast) {
            }

            @Override
            public void onSetStatusFailed(String toast) {
            }

            @Override
            public void onCurrentStatusLoaded(MyStatus status) {
                // Re-posts the current status as an event, so this fragment's own EBMyStatusEvent
                // handler and any other subscriber update from one source. A null status becomes
                // an empty string, which that handler treats as no status.
                EventBus.getDefault().post(new EBMyStatusEvent(status == null ? "" : status.getContent()));
            }

            @Override
            public void onStatusListLoaded(List<MyStatus> statusList) {
            }

            @Override
            public void onStatusListFailed(String toast) {
            }

            @Override
            public void onStatusItemChanged(int position, MyStatus status) {
            }

            @Override
            public void onStatusSet(MyStatus status) {
            }

            @Override
            public void onStatusCleared() {
            }

        });
    }

    /**
     * 更新界面头像显示
     *
     * @param avatarUrl 要显示的头像的url(可为空)
     */
    private void loadAvatar(String avatarUrl) {
        // The default avatar resource is chosen from the stored user code. The stored username and
        // that default go to AvatarLoader with the url, which is null when nothing is cached.
        LogUtils.debug(tag, "loadImage:" + avatarUrl);
        String code = SessionConfig.getUserCode(getActivity().getApplicationContext());
        String username = SessionConfig.getUsername(getActivity().getApplicationContext());
        int defaultAvatarRes = AvatarLoader.getDefaultAvatarRes(getActivity(), code);
        AvatarLoader.loadAvatar(getActivity(), avatarView, avatarUrl, username, defaultAvatarRes);
    }

    /**
     * Starts the server request first and then draws the stored copy at once, so the page is
     * filled while the request runs. onUserInfoLoaded redraws it when the result arrives.
     */
    private void loadData() {
        userInfoPresenter.loadUserInfo(getActivity(), null, SessionConfig.getUserCode(VanishApplication.getAppContext()));
        loadLocalUserInfo();

        //权益
        String permissionTip = DeptManager.getInstance().getPermissionTip();
        setPermissionTip(permissionTip);
        loadAutoStartState();
    }

    private void loadAutoStartState() {
        // The auto-start flag is read from DebugConfig once per load; later changes arrive through
        // EBAutoStartBadgeEvent.
        autoStartRedBadge = DebugConfig.needAutoStartBadge();
        updateAutoStartBadge();
    }

    /**
     * Null until the member presenter delivers server data. onUnbindTipClick returns early while
     * it is null.
     */
    private UserInDeptPojo userInfo;

    /**
     * 解除绑定提示点击事件
     */
    private void onUnbindTipClick() {
        // The tag that updateUnbindTip stores chooses the target: 1 opens email binding, 2 phone
        // binding and 3 the profile screen. Before any tip has been shown, the tag is null and the
        // tap does nothing. For example, a private-mode account without a password gets tag 3 and
        // lands on the profile screen.
        LogUtils.debug(tag, "clickUnbindTip");
        Object unbindTypeObject = unbindTipText.getTag();
        if (unbindTypeObject == null) {
            LogUtils.debug(tag, "clickUnbindTip object is null>error!");
            return;
        }
        if (userInfo == null) {
            LogUtils.debug(tag, "clickUnbindTip mUserInfo is null>error!");
            return;
        }
        //绑定类型
        try {
            // The cast fails only if the tag holds something other than an Integer. That failure
            // and any launch error both go to ExceptionUtils.
            int loginType = (Integer) unbindTypeObject;
            //邮箱
            if (loginType == 1) {
                BindMyEmailActivity.start(getActivity(), SessionConfig.getUserCode(getActivity()), userInfo.getEmail(), phoneBound, emailBound, userInfo.getAccountid());
            } else if (loginType == 2) {
                //手机号
                BindMyPhoneActivity.launch(getActivity(), SessionConfig.getUserCode(getActivity()), userInfo.getUsername(),
                        userInfo.getTelephone(), userInfo.getCountrycode(), phoneBound, emailBound, userInfo.getAccountid());
            } else if (loginType == 3) {
                //账号
                MyProfileActivity.start(getActivity());
            }
        } catch (Exception e) {
            ExceptionUtils.handle(e);
        }

    }

    /**
     * Reads everything from SessionConfig and AvatarCache, so it works before userInfo is loaded. A
     * cache failure leaves the url null, which loadAvatar accepts. Each call also asks for the
     * current status.
     */
    private void loadLocalUserInfo() {
        String username = SessionConfig.getUsername(getActivity().getApplicationContext());
        String photoUrl = null;
        try {
            photoUrl = AvatarCache.get(SessionConfig.getUserCode(getActivity()));
        } catch (Exception e) {
        }
        String email = SessionConfig.getEmail(getActivity().getApplicationContext());
        String accountId = SessionConfig.getAccountId(getActivity().getApplicationContext());
        String telephone = SessionConfig.getTelephone(getActivity().getApplicationContext());
        int bindStatus = SessionConfig.getBindStatus(getActivity().getApplicationContext());
        refreshUserInfo(username, bindStatus, accountId, email, telephone, photoUrl);
        //我的状态
        myStatusPresenter.loadCurrentStatus();
    }

    /**
     * 刷新“未绑定提示”显示状态.(正常状态会隐藏，非正常显示提示)
     * <p>
     * 非正常模式：<br> 1.密聊模式，未设置密码<br> 2.非密聊模式，邮箱或者手机号没有绑定提示
     */
    private void updateUnbindTip() {
        // In private mode only the unset password matters and the bind flags are ignored. Outside
        // it, a tip appears only when neither email nor phone is bound, and its text follows the
        // login type. Example: bind status 0 with login type 2 gives the phone tip and tag 2,
        // while bind status 1 hides the tip.
        String tip = null;
        int loginType = 0;
        //密聊模式
        if (EditionConfig.isPrivateMode()) {
            //没设置密码才需要显示
            if (SessionConfig.isPrivatePasswordUnset(getActivity())) {
                tip = getString(R.string.you_must_set_a_private_password_for_your_account);
                loginType = 3;
            }
        } else {
            //普通模式
            if (!emailBound && !phoneBound) {
                loginType = SessionConfig.getLoginType(getActivity().getApplicationContext());
                if (loginType == 1) {
                    //邮箱登录的提示绑定账号
                    tip = getString(R.string.secure_account_unbind_email_tip);
                } else if (loginType == 2) {
                    //手机号登录的提示绑定账号
                    tip = getString(R.string.secure_account_unbind_phone_tip);
                } else if (loginType == 3) {
                    tip = getString(R.string.secure_account_unbind_account_tip);
                }
            }
        }
        // No tip, which includes a login type outside 1 to 3, hides the view. The earlier tag is
        // kept but cannot be tapped while the view is hidden.
        if (TextUtils.isEmpty(tip)) {
            LogUtils.debug(tag, "loginType=" + loginType + ",tip is null>error!");
            unbindTipText.setVisibility(View.GONE);
        } else {
            unbindTipText.setText(tip);
            unbindTipText.setTag(loginType);
            unbindTipText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 分享给朋友
     */
    private void shareWithFriend() {
        // The app name fills the placeholder in the share text, and the download link is appended
        // after a space before the text goes to ShareUtil with the share title.
        String shareContent = String.format(getString(R.string.about_tell_friend_content), EditionConfig.getAppName());
        shareContent = shareContent + " " + ApiUrls.getDownloadUrl(getContext());
        ShareUtil.shareText(getContext(), getString(R.string.about_tell_friend), shareContent);
    }

    /**
     * 更新自启动徽标样式
     */
    private void updateAutoStartBadge() {
        autoStartBadge.setVisibility((autoStartRedBadge | myStatusRedBadge) ? View.VISIBLE : View.GONE);
    }

    /**
     * 更新界面上与绑定相关的显示状态(设置中的红点)
     *
     * @param bindStatusInt 当前人员的绑定状态
     */
    private void applyBindStatus(int bindStatusInt) {
        // The flags must be updated before the tip, because updateUnbindTip reads emailBound and
        // phoneBound.
        updateBindStatus(bindStatusInt);
        updateUnbindTip();
    }


    private boolean isBind(int bindStatus, int bind) {
        // True only when every bit of bind is set in bindStatus. For example, status 3 contains
        // both 1 and 2, while status 2 contains only 2.
        if ((bindStatus & bind) == bind) {
            return true;
        }
        return false;
    }

    /**
     * 设置绑定状态，并通知绑定红点显示/隐藏
     *
     * @param bindstatusAttr 当前绑定的状态
     */
    private void updateBindStatus(int bindstatusAttr) {
        if (isBind(bindstatusAttr, 1)) {
            emailBound = true;
        } else {
            emailBound = false;
        }
        if (isBind(bindstatusAttr, 2)) {
            phoneBound = true;
        } else {
            phoneBound = false;
        }
        LogUtils.debug(tag, "dealBindStatus mEmailBind:" + emailBound + " mPhoneBind:" + phoneBound);
        // Posts true when nothing is bound and false otherwise. It is posted on every refresh,
        // including repeats with the same value.
        if (emailBound || phoneBound) {
            EventBus.getDefault().post(new EBBindStatus(false));
        } else {
            EventBus.getDefault().post(new EBBindStatus(true));
        }
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        // The guard keeps a recreated view from registering the same fragment twice while it is
        // still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        initPresenters();
        loadData();
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every tap, including ids not handled below.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.rl_mine_my_account) {
            MyProfileActivity.start(getActivity());
        } else if (id == R.id.rl_my_qr_code) {
            ShowUserQrCodeActivity.start(getActivity());
        } else if (id == R.id.rl_mine_general_setting) {
            GeneralSettingActivity.start(getActivity());
        } else if (id == R.id.rl_mine_my_status) {
            MyStatusActivity.start(getActivity());
        } else if (id == R.id.rl_my_cloud_drive) {
            MyCloudDriveActivity.launch(getActivity());
        } else if (id == R.id.rl_my_archive) {
            // Opens the archive in mode 0 and records the tap as the "cMeArch" analytics event.
            MyArchiveActivity.startWithMode(getActivity(), 0);
            AnalyticsUtils.onEvent("cMeArch");
        } else if (id == R.id.layout_permission_tip) {
            startActivity(BrowserWithVideoActivity.getIntent(getActivity(), getString(R.string.my_benefits), ApiUrls.getBenefitsUrl()));
        } else if (id == R.id.layout_safety) {
            ActivityUtils.startActivity(getActivity(), SafetyActivity.class);
        } else if (id == R.id.tv_unbind_tip) {
            onUnbindTipClick();
        } else if (id == R.id.id_rl_tell_friend) {
            shareWithFriend();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onViewReady has created the
        // presenter.
        if (userInfoPresenter != null)
            userInfoPresenter.destroy();


    }

    /**
     * 更新用户信息
     */
    public void onEventMainThread(EBModifyUserInfo eb) {
        // Events for other users are ignored. A matching event writes its non-null fields into
        // SessionConfig and then redraws from that store, so a null username or email keeps its
        // stored value.
        if (!SessionConfig.getUserCode(getContext()).equals(eb.code)) {
            LogUtils.info(tag, "onEventMainThread:EBModifyUserInfo->code is not mathc");
            return;
        }
        //缓存更新
        if (eb.username != null) {
            SessionConfig.setUsername(getContext(), eb.username);
        }
        if (eb.email != null) {
            SessionConfig.setEmail(getContext(), eb.email);
        }
        loadLocalUserInfo();
    }

    /**
     * 刷新头像
     */
    public void onEventMainThread(EBRefreshAvatar eb) {
        // Reads the url from AvatarCache, not from the event, so the cache must already hold the
        // new url when the event is posted. A failed read passes null to loadAvatar.
        LogUtils.debug(tag, "EBRefreshAvatar");
        String photoUrl = null;
        try {
            photoUrl = AvatarCache.get(SessionConfig.getUserCode(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadAvatar(photoUrl);
    }

    /**
     * 自启动红点设置
     */
    public void onEventMainThread(EBAutoStartBadgeEvent eb) {
        LogUtils.debug(tag, "onEventMainThread EBAutoStartRedBadge");
        // Changes only the auto-start half of the shared badge; the status half is left as it was.
        this.autoStartRedBadge = eb.isShowBadge();
        updateAutoStartBadge();
    }

    /**
     * 个人状态消息设置
     */
    public void onEventMainThread(EBMyStatusEvent event) {
        // With the status feature on, only the row text and the status badge change, and the
        // shared badge is left alone. With the feature off, a non-empty status lights the shared
        // badge instead. Example: empty content with the feature off clears myStatusRedBadge, and
        // the badge stays only if auto-start still needs it.
        String content = event.getContent();
        LogUtils.debug(tag, "onEventMainThread:EBRefreshMyStatus:" + content);
        //缓存更新
        UserManager.getInstance().setMyStatus(content);
        if (!StringUtils.isEmpty(content)) {
            if (EditionConfig.isMyStatusEnabled()) {
                myStatusText.setText(content);
                myStatusBadge.setVisibility(View.VISIBLE);
                return;
            }
            myStatusRedBadge = true;
        } else {
            //更新我的状态
            if (!isAdded()) {
                return;
            }
            if (EditionConfig.isMyStatusEnabled()) {
                myStatusText.setText(getString(R.string.my_status_txt));
                myStatusBadge.setVisibility(View.GONE);
                return;
            }
            myStatusRedBadge = false;
        }
        updateAutoStartBadge();
    }

    /**
     * 刷新人员账号帐号状态
     */
    public void onEventMainThread(AccountVerifyEvent accountVerifyEvent) {
        // Only statuses 1 and 2 cause a redraw from the stored data; all other statuses are
        // ignored.
        if (accountVerifyEvent.getStatus() == 2 || accountVerifyEvent.getStatus() == 1) {
            loadLocalUserInfo();
        }
    }

    /**
     * 刷新用户权益
     */
    public void onEventMainThread(EBUserPermissionUpdate eb) {
        LogUtils.debug(tag, "onEventMainThread EBUserPermissionUpdate");
        UserPermission userPermission = eb.getPermission();
        // A null permission leaves the current tip layout as it is.
        if (userPermission == null) {
            LogUtils.debug(tag, "onEventMainThread EBUserPermissionUpdate userPermission is null>error!");
            return;
        }
        //更新权益
        setPermissionTip(userPermission.getPermissionTip());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on every resume picks up SessionConfig changes made by the screens opened from
        // this page, and asks for the current status again.
        loadLocalUserInfo();
    }

    /**
     * Menu rows found in initViews; each one is null until that call.
     */
    private RelativeLayout myAccountLayout;
    private RelativeLayout generalSettingLayout;
    private RelativeLayout qrCodeLayout;
    private RelativeLayout tellFriendLayout;
    private RelativeLayout myStatusLayout;
    private RelativeLayout cloudDriveLayout;
    private RelativeLayout archiveLayout;
}
