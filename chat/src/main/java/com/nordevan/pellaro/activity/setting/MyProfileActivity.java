/*
 * Shows the signed-in user's own profile: avatar, name, account id, email, phone, a bind or
 * password tip, an optional password row and the department list. onCreate inflates the views,
 * wires clicks, builds the presenters and calls refreshData, which asks DeptMemberPresenter for
 * the record under the session user code. onLoadSuccess stores that record in userInfo, caches the
 * avatar URL and fills the views. Click handlers and the quit dialog read userInfo and return
 * early until a load has succeeded. EventBus events either trigger a reload or patch the name,
 * phone and avatar directly.
 */
package com.nordevan.pellaro.activity.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BasePersonTeamInfoActivity;
import com.nordevan.pellaro.activity.SelfHeadUploadActi;
import com.nordevan.pellaro.activity.WhisperModifyPwdActivity;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.AccountVerifyEvent;
import com.nordevan.pellaro.event.ContactChangedEvent;
import com.nordevan.pellaro.event.DeptExitEvent;
import com.nordevan.pellaro.event.EBModifyUserInfo;
import com.nordevan.pellaro.event.EBRefreshAvatar;
import com.nordevan.pellaro.event.ProfileRefreshEvent;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.model.CompanyInfo;
import com.nordevan.pellaro.presenter.CallPresenter;
import com.nordevan.pellaro.presenter.DeptExitPresenter;
import com.nordevan.pellaro.presenter.DeptMemberPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AvatarLoader;
import com.nordevan.pellaro.utils.AvatarUrlUtil;
import com.nordevan.pellaro.utils.CountryUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ActionSheetDialog;
import com.ypy.eventbus.EventBus;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 个人资料页-包括头像，名称，邮箱，手机号等
 */
public class MyProfileActivity extends BasePersonTeamInfoActivity {

    /**
     * Round avatar at the top of the page, drawn from onLoadSuccess and again from loadHeadImage
     * when an avatar refresh event arrives.
     */
    private AvatarImageView avatarView;

    private TextView nameView;

    private TextView emailView;

    private TextView usernameView;
    private TextView phoneView;

    /**
     * Last user record returned by DeptMemberPresenter. It is null until the first successful
     * load, and the name, phone and quit handlers bail out while it is null. EBModifyUserInfo
     * updates its name and phone in place.
     */
    private UserInDeptPojo userInfo;

    private RelativeLayout accountLayout;

    private RelativeLayout logoLayout;

    private TextView accountNameView;

    private RelativeLayout nameLayout;

    private RelativeLayout emailLayout;

    private RelativeLayout phoneLayout;

    private RelativeLayout usernameLayout;

    private ImageView usernameDivider;
    private TextView noBindTipView;
    private ImageView divider3;
    private ImageView divider4;
    private RelativeLayout passwordLayout;

    // 邮箱是否绑定
    private boolean emailBind;
    // 手机是否绑定
    private boolean phoneBind;

    private CallPresenter presenter;
    private DeptMemberPresenter teamPresenter;
    /**
     * Exit presenter built in initPresenters. Its callbacks open and close the progress dialog and
     * post DeptExitEvent on success.
     */
    private DeptExitPresenter bindPresenter;

    public static void start(Context context) {
        ActivityUtils.startActivity(context, MyProfileActivity.class);
    }

    /**
     * Puts the binding icon to the left of the text. setCompoundDrawables draws the drawable with
     * the bounds it already has, so they are first set to its intrinsic size; without that the
     * icon would have empty bounds and not appear.
     */
    private void showBindIcon(TextView textView) {
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_binding);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    private void hideBindIcon(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Derives both bind flags from the record's bindstatus, persists that status through
     * SessionConfig, and toggles the icon on the phone and email rows. It must run before
     * updateBindTip, which reads emailBind and phoneBind. With no record loaded it only logs, and
     * the previous flags stay as they were.
     */
    private void dealBindStatus() {
        if (userInfo == null) {
            LogUtils.info(TAG, "dealbindstatus mUserInfo->error");
            return;
        }
        int bindStatus = userInfo.getBindstatus();

        SessionConfig.saveBindStatus(this, bindStatus);
        //邮箱绑定状态
        emailBind = User.isBindEmail(bindStatus);
        //电话号码，直接获取
        phoneBind = User.isBindPhone(bindStatus);


        if (phoneBind) {
            showBindIcon(phoneView);
        } else {
            hideBindIcon(phoneView);
        }
        if (emailBind) {
            showBindIcon(emailView);
        } else {
            hideBindIcon(emailView);
        }
        LogUtils.info(TAG, "dealbindstatus mEmailBind:" + emailBind + " mPhoneBind:" + phoneBind);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // loadTeams only starts a request, so the password row is updated at once while the
        // profile views change later, in onLoadSuccess.
        loadTeams();
        updatePasswordVisibility();
    }

    private void initViews() {
        setMidText(R.string.person_detail);

        setContentView(R.layout.page_my_profile);
        avatarView = (AvatarImageView) findViewById(R.id.id_rv_user_head);

        nameView = (TextView) findViewById(R.id.id_tv_person_detail_name);
        emailView = (TextView) findViewById(R.id.id_tv_create_member_email);
        phoneView = (TextView) findViewById(R.id.id_tv_create_member_phone);

        usernameView = (TextView) findViewById(R.id.id_tv_create_member_username);
        accountLayout = (RelativeLayout) findViewById(R.id.id_rl_my_profile_account);
        logoLayout = (RelativeLayout) findViewById(R.id.id_rl_set_logo);
        accountNameView = (TextView) findViewById(R.id.id_tv_my_profile_account_name);
        // Assigns the inherited companyListLayout, the container for the department rows.
        companyListLayout = (LinearLayout) findViewById(R.id.ll_my_profile_team_list);

        nameLayout = (RelativeLayout) findViewById(R.id.id_rl_create_member_name);
        emailLayout = (RelativeLayout) findViewById(R.id.rl_create_member_email);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_create_member_phone);
        usernameLayout = (RelativeLayout) findViewById(R.id.rl_create_member_username);
        usernameDivider = (ImageView) findViewById(R.id.iv_divider_username);

        noBindTipView = (TextView) findViewById(R.id.iv_my_profile_no_bind_tip);
        divider3 = (ImageView) findViewById(R.id.iv_divider_3);
        divider4 = (ImageView) findViewById(R.id.iv_divider_4);
        passwordLayout = (RelativeLayout) findViewById(R.id.rl_set_password);
    }

    /**
     * 添加点击事件监听
     */
    private void bindClickListeners() {
        // The username row is not registered, so tapping the account id does nothing. The email
        // row is registered, but its case in onClick is empty.
        accountLayout.setOnClickListener(this);
        logoLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
    }

    /**
     * 加载我的团队信息
     */
    private void loadTeams() {
        // Requests the current user's record by the session user code. The result comes back
        // through the DeptMemberCallback built in initPresenters.
        teamPresenter.loadUserInfo(this, null, SessionConfig.getUserCode(this), 0);
    }

    /**
     * 绘制头像
     *
     * @param headUrl 头像url
     */
    private void loadHeadImage(String headUrl) {
        // Name and background colour come from the session rather than from userInfo, so the
        // avatar can be redrawn even before the profile has loaded.
        LogUtils.info(TAG, "loadImage headUrl->" + headUrl);
        String code = SessionConfig.getUserCode(getApplicationContext());
        String userName = SessionConfig.getUserName(getApplicationContext());
        //获取当前用户的头像背景颜色
        int color = AvatarLoader.getAvatarColor(this, code);
        //加载用户头像
        AvatarLoader.loadAvatar(this, avatarView, headUrl, userName, color);
    }


    /**
     * 初始化逻辑控制层
     */
    private void initPresenters() {
        //初始化个人资料信息页面
        teamPresenter = new DeptMemberPresenter(new DeptMemberPresenter.DeptMemberCallback() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadFailed(String memberName) {

            }

            // A null record is ignored and the current views stay. Otherwise userInfo is replaced
            // and the full avatar URL is cached under the user code so that EBRefreshAvatar can
            // reload it later. The avatar is then drawn and the name, contact rows and department
            // list are filled.
            @Override
            public void onLoadSuccess(UserInDeptPojo userInDeptPojo) {
                if (userInDeptPojo == null) {
                    return;
                }
                userInfo = userInDeptPojo;
                //存储头像信息
                try {
                    // A failure while caching is printed and swallowed, so the rest of the profile
                    // is still shown.
                    AvatarCache.saveAvatarUrl(userInfo.getCode(), AvatarUrlUtil.getFullUrl(userInfo.getAvatar()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取头像url
                String avatarUrl = AvatarUrlUtil.getFullUrl(userInDeptPojo.getAvatar());
                //根据用户code设置头像的背景颜色
                int bgColor = AvatarLoader.getAvatarColor(MyProfileActivity.this, userInDeptPojo.getCode());
                //加载头像
                AvatarLoader.loadAvatar(MyProfileActivity.this, avatarView, avatarUrl, userInDeptPojo.getUsername(), bgColor);
                // An empty username leaves whatever text the name view already shows.
                if (!StringUtils.isEmpty(userInDeptPojo.getUsername())) {
                    nameView.setText(userInDeptPojo.getUsername());
                }
                showUserInfo(userInDeptPojo);
                // Hands the department array to the inherited list field before filterRoles is
                // called with the configured roles.
                userCompanyInfoList = userInDeptPojo.getDept_array();
                filterRoles(AppConfig.getRoles());
            }

            @Override
            public void onQuitStart() {

            }

            // Both presenters post DeptExitEvent after a successful exit. This activity receives
            // it and calls refreshData, so the department list reloads.
            @Override
            public void onQuitSuccess(String msg) {
                dismissProgressDialog();
                EventBus.getDefault().post(new DeptExitEvent());
            }

            @Override
            public void onQuitFinished() {
                dismissProgressDialog();
            }

            @Override
            public void onQuitFailed(String msg) {
                dismissProgressDialog();
            }

            @Override
            public void onUpdateSuccess(String msg) {

            }

            @Override
            public void onUpdateFailed(String msg) {

            }

            @Override
            public void onShowProgress(String msg) {
                showProgressDialog(msg);
            }
        });

        //退出部门结果返回
        bindPresenter = new DeptExitPresenter(new DeptExitPresenter.DeptExitCallback() {
            @Override
            public void onExitSuccess(String msg) {
                //离开部门
                dismissProgressDialog();
                EventBus.getDefault().post(new DeptExitEvent());
            }

            @Override
            public void onExitFailed(String msg) {
                //离开部门失败
                dismissProgressDialog();
            }

            @Override
            public void onExitProgress(String msg) {
                //正在离开部门
                showProgressDialog(msg);
            }
        });
    }

    /**
     * The divider under the username row takes the same visibility, so no stray line remains when
     * the row is gone.
     */
    private void setUsernameRowVisibility(int visibility) {
        usernameLayout.setVisibility(visibility);
        usernameDivider.setVisibility(visibility);
    }

    /**
     * 显示用户信息
     *
     * @param userInDeptPojo 用户信息包
     */
    private void showUserInfo(UserInDeptPojo userInDeptPojo) {
        //该账号类型下不显示邮箱，手机号，账号名
        int accountType = SessionConfig.getAccountType(this);
        // When the stored account type is 4, the username, email and phone rows and divider3
        // become INVISIBLE, which keeps their space. In that case the bind flags, the tip and the
        // contact text are not touched at all.
        if (accountType == 4) {
            usernameLayout.setVisibility(View.INVISIBLE);
            emailLayout.setVisibility(View.INVISIBLE);
            phoneLayout.setVisibility(View.INVISIBLE);
            divider3.setVisibility(View.INVISIBLE);
        } else {
            usernameLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            //处理绑定状态
            dealBindStatus();
            // Called after dealBindStatus because it reads the bind flags that call has just
            // computed.
            updateBindTip();
            // The email is shown only when it is both bound and non-empty. Otherwise the row shows
            // the setup hint with empty text.
            if (emailBind && !StringUtils.isEmpty(userInDeptPojo.getEmail())) {
                emailView.setHint("");
                emailView.setText(userInDeptPojo.getEmail());
            } else {
                emailView.setHint(getString(R.string.my_profile_set_up_email));
                emailView.setText("");
            }
            // The username row shows the account id and becomes GONE when there is none.
            if (!StringUtils.isEmpty(userInDeptPojo.getAccountid())) {
                setUsernameRowVisibility(View.VISIBLE);
                String accountid = userInDeptPojo.getAccountid();
                usernameView.setText(accountid);
            }  else {
                setUsernameRowVisibility(View.GONE);
            }

            // With an empty telephone the phone view is left as it was. A bound phone shows the
            // formatted number. An unbound phone shows the setup hint and returns early, except in
            // the vanish edition, where the number is still shown and the hint is left unchanged.
            if (!StringUtils.isEmpty(userInDeptPojo.getTelephone())) {
                //判断电话号码是否认证了
                if (phoneBind) {
                    phoneView.setHint("");
                } else if (!EditionConfig.isVanishAccount()) {
                    phoneView.setHint(getString(R.string.my_profile_set_up_phone));
                    phoneView.setText("");
                    return;
                }
                phoneView.setText(CountryUtils.formatPhoneNumber(userInDeptPojo.getTelephone()));
            }
        }
    }

    /**
     * 显示退出当前部门对话框
     *
     * @param info 当前部门信息
     */
    private void showQuitTeamDialog(final CompanyInfo info) {
        // userInfo supplies the dialog title and the user code for quitDept, so the dialog is not
        // offered before the profile has loaded.
        if (userInfo == null) {
            LogUtils.error(TAG, "showQuitTeamOption->name:mUserInfo is null>error!");
            return;
        }
        ActionSheetDialog dialog = new ActionSheetDialog(this).build()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(userInfo.getUsername());
        dialog.addItem(getResources().getString(R.string.my_profile_leave_subteam), ActionSheetDialog.SheetItemColor.Red,
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The progress dialog opened here is closed by onQuitSuccess, onQuitFailed
                        // or onQuitFinished.
                        showProgressDialog("");
                        //退出该部门
                        teamPresenter.quitDept(MyProfileActivity.this,
                                userInfo.getCode(), info.getDept_id());
                    }
                });
        dialog.show();
    }

    /**
     * In the vanish edition leaving is never offered. Otherwise the dialog opens when the company
     * list has at least two entries or subTeamSize is not 10. For example, one entry with
     * subTeamSize 10 only logs, while one entry with subTeamSize 3 opens the dialog. A null list
     * from findCompanyList also only logs.
     */
    @Override
    public void onCompanyClick(CompanyInfo info, int subTeamSize) {
        List<CompanyInfo> companyList = findCompanyList(info.getCompany_id());
        if (EditionConfig.isVanishAccount()) {
            LogUtils.error(TAG, "onTeamItemClick:vanish can not allow to leave team!");
        } else {
            //is not owner
            if (companyList != null && (companyList.size() >= 2 || subTeamSize != 10)) {
                showQuitTeamDialog(info);
            } else {
                LogUtils.error(TAG, "onTeamItemClick:owner can't backout!");
            }
        }
    }

    @Override
    public boolean isUserShown() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the rows registered in bindClickListeners
        // are dispatched by view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_rl_set_logo: {
                ActivityUtils.startActivity(this, SelfHeadUploadActi.class);
            }
            break;
            // Editing the name needs the app setting to allow it and a loaded record. The name
            // branch passes 1 and the phone branch passes 2 as the last argument to
            // UserInfoEditActivity.start.
            case R.id.id_rl_create_member_name: {
                //开放用户修改自己的名字
                if (!AppConfig.isModifyNameAllowed()) {
                    LogUtils.error(TAG, "onClick->name:not allow to modify my name>error!");
                    return;
                }
                if (userInfo == null) {
                    LogUtils.error(TAG, "onClick->name:mUserInfo is null>error!");
                    return;
                }
                UserInfoEditActivity.start(this, SessionConfig.getUserCode(this), userInfo.getUsername(), 1);
                break;
            }
            case R.id.rl_create_member_phone: {
                //跳转到修改手机号页面
                if (userInfo == null) {
                    LogUtils.error(TAG, "onClick->phone:mUserInfo is null>error!");
                    return;
                }
                UserInfoEditActivity.start(this, SessionConfig.getUserCode(this), userInfo.getTelephone(), 2);
                break;
            }
            case R.id.rl_create_member_email:
                break;
            case R.id.rl_set_password:
                //設置密碼頁面
                WhisperModifyPwdActivity.startModifyPwd(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        bindClickListeners();
        initPresenters();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
        if (teamPresenter != null) {
            teamPresenter.destroy();
        }
    }

    /**
     * EventBus delivers this and the other onEventMainThread handlers on the main thread. A
     * contact change reloads the record and resets the password row through refreshData.
     */
    public void onEventMainThread(ContactChangedEvent ftPersonChange) {
        refreshData();
    }

    // 退出部门事件。
    public void onEventMainThread(DeptExitEvent deptExitEvent) {
        refreshData();
    }

    /**
     * Applies an edit made elsewhere without a reload. Events for other user codes are ignored,
     * and a null name or telephone means that field did not change. Both the view and userInfo are
     * updated, so later taps pass the new value on to the editor.
     */
    public void onEventMainThread(EBModifyUserInfo eb) {
        if (!SessionConfig.getUserCode(this).equals(eb.userCode)) {
            LogUtils.error(TAG, "onEventMainThread:EBModifyUserInfo->code is not mathc");
            return;
        }
        //用户名
        if (eb.userName != null) {
            nameView.setText(eb.userName);
            if (userInfo != null) {
                userInfo.setUsername(eb.userName);
            }
        }
        //手机修改
        if (eb.telephone != null) {
            phoneView.setText(CountryUtils.formatPhoneNumber(eb.telephone));
            if (userInfo != null) {
                userInfo.setTelephone(eb.telephone);
            }
        }
    }

    public void onEventMainThread(ProfileRefreshEvent eb) {
        refreshData();
    }

    /**
     * Reloads the avatar from the URL cached by onLoadSuccess. If the cache lookup throws, the URL
     * stays null and loadHeadImage is still called with it.
     */
    public void onEventMainThread(EBRefreshAvatar eb) {
        LogUtils.info(TAG, "EBRefreshAvatar");
        String currentAvatarUrl = null;
        try {
            currentAvatarUrl = AvatarCache.getAvatarUrl(SessionConfig.getUserCode(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadHeadImage(currentAvatarUrl);
    }

    //绑定状态更新后重新加载团队信息
    public void onEventMainThread(AccountVerifyEvent eb) {
        LogUtils.info(TAG, "EBUpdateMyBindStatus");
        loadTeams();
    }

    /**
     * 根据配置显示设置密码选项
     */
    private void updatePasswordVisibility() {
        // The password row and divider4 switch together, both driven by the edition setting.
        int visibility;
        //判断是否显示设置密码选项
        if (EditionConfig.isPasswordSettingEnabled()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        divider4.setVisibility(visibility);
        passwordLayout.setVisibility(visibility);
    }

    /**
     * Gives the shared tip view one of two meanings. When password setting is enabled, the tip
     * asks for a password only when the session says one is needed. Otherwise the tip appears only
     * when neither phone nor email is bound: phoneBind false with emailBind true hides it, and
     * both false shows the no-bind text.
     */
    private void updateBindTip() {
        if (EditionConfig.isPasswordSettingEnabled()) {
            if (!SessionConfig.needSetPassword(this)) {
                // 更新绑定tip的状态
                noBindTipView.setVisibility(View.GONE);
            } else {
                // 更新设置密码tip的内容
                noBindTipView.setVisibility(View.VISIBLE);
                noBindTipView.setText(getString(R.string.my_profile_set_pwd_tip));
            }
        } else {
            if (phoneBind || emailBind) {  // 个人资料有绑定
                noBindTipView.setVisibility(View.GONE);
            } else {  // 个人资料没绑定
                noBindTipView.setVisibility(View.VISIBLE);
                String tip = getResources().getString(R.string.my_profile_no_bind_tip);
                noBindTipView.setText(tip);
            }
        }
    }
}
