/*
 * Collects a display name after registration, saves it, then logs the new account in and routes to
 * the next screen. A tap on the start button sends the trimmed name through UserInfoPresenter. On
 * success, the page logs in through LoginPresenter using the type, account and password from the
 * launch extras. The success, restore-required and generic-result login callbacks all lead to
 * gotoMain, which picks the share-forwarding screen, the team check or the main screen. Error
 * callbacks only dismiss the progress dialog, so the page stays open for another try.
 */
package com.nordevan.pellaro.activity.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.CreateTeamEnterActivity;
import com.nordevan.pellaro.activity.KeyBoardControlActi;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.TranspontActivity;
import com.nordevan.pellaro.activity.login.VerifyChangeMachineActivity;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.model.register.LoginVerifyData;
import com.nordevan.pellaro.presenter.DeptListPresenter;
import com.nordevan.pellaro.presenter.UserInfoPresenter;
import com.nordevan.pellaro.presenter.login.LoginPresenter;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 注册成功之后设置昵称.
 */

public class RegisterSetNickNameActivity extends KeyBoardControlActi {

    private EditText displayNameEdit;
    private TextView startButton;
    private TextView successView;
    private UserInfoPresenter loginPresenter;
    private LoginPresenter registerPresenter;

    /**
     * Set from the launch extras in readIntent and passed unchanged to the login call.
     */
    private int registerType;
    private String account = "";
    private String mobileAccount = "";
    private String emailAccount = "";
    private String userNameAccount = "";
    private String password = "";
    private String extraInfo = "";
    /**
     * Stays true only when the activity starts without any extras. With a bundle that lacks the
     * key, getBoolean gives false.
     */
    private boolean showSuccess = true;

    private void readIntent() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, registerType stays 0 and the account and password keep their
        // empty-string defaults, which the later login then uses.
        if (bundle == null) {
            return;
        }
        registerType = bundle.getInt("register_type");
        password = bundle.getString("register_password");
        account = bundle.getString("register_account");
        showSuccess = bundle.getBoolean("register_show_success");
        if (StringUtils.isEmpty(account)) {
            return;
        }
        if (1 == registerType) {
            mobileAccount = account;
        } else if (2 == registerType) {
            userNameAccount = account;
        } else if (3 == registerType) {
            emailAccount = account;
        }
    }

    /**
     * 打开设置昵称页面.
     */
    public static void start(Context context, int registerType, String password, String account,
                             boolean showSuccess) {
        Bundle bundle = new Bundle();
        bundle.putInt("register_type", registerType);
        bundle.putString("register_password", password);
        bundle.putString("register_account", account);
        bundle.putBoolean("register_show_success", showSuccess);
        ActivityUtils.startActivityWithBundle(context, RegisterSetNickNameActivity.class, bundle);
    }

    private void initViews() {
        setContentView(R.layout.page_register_set_nickname);
        setTitleBarVisible(View.GONE);
        successView = (TextView) findViewById(R.id.register_success);
        startButton = (TextView) findViewById(R.id.but_start_use);
        displayNameEdit = (EditText) findViewById(R.id.register_display_name);
        startButton.setOnClickListener(this);
        displayNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                int length = displayNameEdit.getText().length();
                // An empty field that has lost focus gets the gray background. Any text, or having
                // focus, gives the white one.
                if (length <= 0 && !focus) {
                    displayNameEdit.setBackground(ContextCompat.getDrawable(
                            RegisterSetNickNameActivity.this
                            , R.drawable.shape_gray_stroke_gray));
                } else {
                    displayNameEdit.setBackground(ContextCompat.getDrawable(
                            RegisterSetNickNameActivity.this
                            , R.drawable.shape_white_stroke_gray));
                }

            }
        });

    }

    private void initData() {
        // 显示登录按钮文字.
        showStartText();
        // 是否显示注册成功消息.
        updateSuccessVisibility();
    }

    /**
     * 显示登录按钮文字.
     */
    private void showStartText() {
        // The button text is a format string whose placeholder is filled with the edition's app
        // name.
        String hint = String.format(getResources()
                .getString(R.string.register_start_use), EditionConfig.getAppName());
        startButton.setText(hint);
    }

    /**
     * 是否显示注册成功消息.
     */
    private void updateSuccessVisibility() {
        // INVISIBLE rather than GONE keeps the message's space, so the layout does not shift when
        // it is hidden.
        successView.setVisibility(showSuccess ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 登录presenter.
     */
    private LoginPresenter getRegisterPresenter() {
        // Created lazily and then reused, so repeated taps share one presenter and one callback.
        if (registerPresenter == null) {
            registerPresenter = new LoginPresenter(new LoginPresenter.LoginCallback() {
                @Override
                public void onLoginError() {
                    // Login and network failures only close the dialog. The name is already saved,
                    // and a new tap saves it again before retrying the login.
                    dismissProgressDialog();
                }

                @Override
                public void onLoginSuccess(int accountType, String accountId, Self self) {
                    gotoMain();
                }

                @Override
                public void onRestoreRequired(Context context, BaseEntity<Self> baseEntity) {
                    gotoMain();
                }

                @Override
                public void onVerifyRequired(LoginVerifyData verifyData) {
                    // Verification opens a separate screen. This page is not finished here and
                    // gotoMain is not called.
                    dismissProgressDialog();
                    // 进入验证页面.
                    VerifyChangeMachineActivity.startVerify(RegisterSetNickNameActivity.this, verifyData);
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                }

                @Override
                public void onLoginResult(int reasonCode, String message, Self extra) {
                    gotoMain();
                }
            });
        }
        return registerPresenter;
    }

    /**
     * 进入主页.
     */
    private void gotoMain() {
        // Every other activity on the stack is finished first, so back navigation from the next
        // screen cannot reach earlier pages.
        ActivityStack.getInstance().finishAllExcept(RegisterSetNickNameActivity.class);
        // 进入主页.
        String action = getIntent().getAction();
        // A SEND or SEND_MULTIPLE action on this activity's own launch intent goes to
        // TranspontActivity instead of the main screen.
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            dismissProgressDialog();
            LogUtils.log(TAG, "gotoMainActivity:ACTION_SEND || ACTION_SEND_MULTIPLE !");
            ActivityUtils.startActivity(this, TranspontActivity.class);
            finish();
        } else {
            if (AppConfig.isTeamEnabled()) {
                // The team path keeps a progress dialog up and completes asynchronously in the
                // dept-list callbacks, so this activity is not finished here.
                enterMainFlow();
            } else {
                dismissProgressDialog();
                ActivityUtils.startActivityClearTop(this, MainActivity.class);
                finish();
            }
        }
        // These lines run right after the branch, so with teams enabled the register flag is
        // cleared and the login state set before the team list has loaded.
        SessionConfig.setRegisterFlag(this, false);
        UserManager.getInstance();
        UserManager.getInstance().setLoginState(true);
    }

    /**
     * 设置昵称presenter.
     */
    private UserInfoPresenter getLoginPresenter() {
        if (loginPresenter == null) {
            // Created lazily like the login presenter. Its success callback chains straight into
            // the login.
            loginPresenter = new UserInfoPresenter(new UserInfoPresenter.UserInfoPresenterCallback() {
                @Override
                public void onSuccess() {
                    // The empty-message dialog from submitNickName is replaced by a login dialog,
                    // which stays up until a login callback or the gotoMain branches close it.
                    dismissProgressDialog();
                    showProgressDialog(R.string.login_ing);
                    getRegisterPresenter().login(RegisterSetNickNameActivity.this,
                            registerType, account, password, extraInfo);
                    // The first parameter records whether the success message was shown ("0"
                    // shown, "1" hidden) and the second records the outcome. For example, a hidden
                    // message and a failed save logs ("1", "1").
                    String verifyType = showSuccess ? "0" : "1";
                    AnalyticsUtils.logEvent("aNameDone",
                            EventParams.build(verifyType, "0"));
                }

                @Override
                public void onFailure() {
                    dismissProgressDialog();
                    ToastUtils.showToast(getString(R.string.set_nickname_error));
                    String verifyType = showSuccess ? "0" : "1";
                    AnalyticsUtils.logEvent("aNameDone",
                            EventParams.build(verifyType, "1"));
                }
            });
        }
        return loginPresenter;
    }

    /**
     * 提交昵称.
     */
    private void submitNickName() {
        // A name made only of whitespace counts as empty after the trim in getDisplayName, so no
        // request is sent.
        if (StringUtils.isEmpty(getDisplayName())) {
            // 昵称不能为空.
            ToastUtils.showToast(getString(R.string.disname_is_empty));
            return;
        }
        showProgressDialog("");
        // The account identifier passed to updateDisplayName is the session user id.
        String email = SessionConfig.getUserId(this);
        getLoginPresenter().updateDisplayName(email, getDisplayName(), null, false);
    }

    /**
     * 获取昵称.
     */
    private String getDisplayName() {
        return displayNameEdit.getText().toString().trim();
    }

    /**
     * 根据部门列表，判断进入主流程页面
     */
    private void enterMainFlow() {
        // A new presenter is built on each call and replaces any earlier one in the field.
        initTeamListPresenter();
        showProgressDialog(getResources().getString(R.string.loading));
        presenter.loadTeamList();
    }

    /**
     * Shared by initTeamListPresenter and its callback, which detaches it once the list arrives.
     */
    DeptListPresenter presenter;

    /**
     * 初始化部门列表presenter
     */
    private void initTeamListPresenter() {
        DeptListPresenter.DeptListCallback callback = new DeptListPresenter.DeptListCallback() {
            @Override
            public void onError(String message) {
                // A load error closes the dialog but neither navigates nor finishes, so the user
                // stays on this page.
                LogUtils.log(TAG, "showGetTeamListError:callback msg:" + message);
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(List<DeptSelfPojo> deptList, int cnt) {
                // A non-empty department list opens MainActivity, and an empty one sends the user
                // to create a team. Both paths detach the presenter and finish this page.
                if (ListUtils.isNotEmpty(deptList)) {
                    presenter.detach();
                    ActivityUtils.startActivity(RegisterSetNickNameActivity.this, MainActivity.class);
                    dismissProgressDialog();
                } else {
                    presenter.detach();
                    dismissProgressDialog();
                    CreateTeamEnterActivity.start(RegisterSetNickNameActivity.this);
                }
                finish();
            }

            @Override
            public void onLoading(boolean isLoading) {

            }
        };
        presenter = new DeptListPresenter(callback);
    }

    /**
     * 通用点击事件.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.but_start_use) {
            // 提交昵称.
            submitNickName();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent must run before initData because updateSuccessVisibility reads showSuccess.
        // initViews must also precede initData, since both helpers write into the views it looks
        // up.
        super.onCreate(savedInstanceState);
        // 读取Intent.
        readIntent();
        // 初始化页面.
        initViews();
        // 初始化数据.
        initData();
    }

}
