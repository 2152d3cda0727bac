/*
 * Handles the outcome of a sign-in and sends the user to the next screen. onCreate builds a
 * LoginPresenter whose callback reacts to each result. On success it clears the session and
 * registers the device id through AppInitApi, and gotoMainActivity then picks where to go. A
 * restore requirement opens a restore screen, and a device-change check opens
 * VerifyChangeMachineActivity. gotoMainActivity hands share intents to TranspontActivity, or
 * fetches teams through DeptListPresenter to choose between MainActivity and team creation, or
 * goes straight to MainActivity.
 */
package com.nordevan.pellaro.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.CreateTeamEnterActivity;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.TranspontActivity;
import com.nordevan.pellaro.activity.migration.RestoreDataActivity;
import com.nordevan.pellaro.activity.migration.progress.RestoreProgressActivity;
import com.nordevan.pellaro.activity.vpn.BaseVpnActivity;
import com.nordevan.pellaro.cache.model.CacheCleaner;
import com.nordevan.pellaro.config.AppConfig;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.config.LockConfig;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.model.register.LoginVerifyData;
import com.nordevan.pellaro.presenter.DeptListPresenter;
import com.nordevan.pellaro.presenter.login.LoginPresenter;
import com.nordevan.pellaro.retorfit.api.AppInitApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.ListUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.facebook.CallbackManager;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 以Facebook登录的界面
 */
public class SignInWithActivity extends BaseVpnActivity {

    //FaceBook联合登录接口
    private CallbackManager callbackManager;
    // 登录P层
    protected LoginPresenter signInPresenter;
    // 拉取团队的P层
    DeptListPresenter teamListPresenter;
    // 重试次数
    protected int retryCount;
    // 是否销毁登入界面
    protected boolean clearLoginStack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses use signInPresenter once super.onCreate returns, so it is created during this
        // call.
        initPresenters();
    }

    /**
     * 初始化P层
     */
    private void initPresenters() {
        initSignInPresenter();
        initFbView();
    }

    /**
     * 初始化登录P层
     */
    private void initSignInPresenter() {
        // Guarded so that a repeated call keeps the existing presenter and its callback.
        if (signInPresenter == null) {
            signInPresenter = new LoginPresenter(new LoginPresenter.LoginCallback() {
                @Override
                public void onLoginSuccess(int loginType, String openId, Self self) {
                    // Session clearing and the device registration request start first, and
                    // gotoMainActivity then navigates without waiting for that request to finish.
                    handleSignInSuccess();
                    gotoMainActivity();
                    if (notifyVpnResult()) {
                        AnalyticsUtils.trackEvent("cSignInN", EventParams.create((retryCount - 1) + ""));
                    }
                }

                @Override
                public void onRestoreRequired(Context context, BaseEntity<Self> entity) {
                    // State 2 opens the restore progress screen. Any other state opens the restore
                    // data screen with the payload's code, or with an empty string when the
                    // payload is null.
                    if (CacheCleaner.getState() == 2) {
                        RestoreProgressActivity.start(context);
                    } else {
                        RestoreDataActivity.start(context, entity.getPayload() == null ? "" : entity.getPayload().getCode());
                    }
                }

                @Override
                public void onLoginResult(int resultCode, String errorMsg, Self self) {
                    dismissProgressDialog();
                    // Codes 0 and 2 both count as success and break out to gotoMainActivity. Code
                    // 1 shows the error and the connect-failed hook, then returns. Any other code
                    // returns after only hiding the dialog.
                    switch (resultCode) {
                        case 0:
                            handleSignInSuccess();
                            if (notifyVpnResult()) {
                                // The event parameter is retryCount minus one as text, so a
                                // retryCount of 3 reports "2".
                                AnalyticsUtils.trackEvent("cSignInN", EventParams.create((retryCount - 1) + ""));
                            }
                            break;
                        case 1:
                            toast(errorMsg);
                            // This hook is empty in this class, and VerifyChangeMachineActivity
                            // overrides it to finish itself.
                            showConnectFailedDialog();
                            if (notifyVpnResult()) {
                                AnalyticsUtils.trackEvent("cSignInN", EventParams.create("3"));
                            }
                            return;
                        case 2:
                            handleSignInSuccess();
                            if (notifyVpnResult()) {
                                AnalyticsUtils.trackEvent("cSignInN", EventParams.create((retryCount - 1) + ""));
                            }
                            break;
                        default:
                            return;
                    }
                    gotoMainActivity();
                }

                @Override
                public void onVerifyRequired(LoginVerifyData data) {
                    dismissProgressDialog();

                    // The verify screen later calls login again on its own presenter, which is
                    // built by this same method, so its result goes through identical handling.
                    VerifyChangeMachineActivity.startVerify(SignInWithActivity.this, data);
                }

                @Override
                public void onLoginError() {
                    dismissProgressDialog();
                    if (notifyVpnResult()) {
                        AnalyticsUtils.trackEvent("cSignInN", EventParams.create("3"));
                    }
                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    if (notifyVpnResult()) {
                        AnalyticsUtils.trackEvent("cSignInN", EventParams.create("3"));
                    }
                    // When checkVpnRequirements returns true, the network error toast is not
                    // shown.
                    if (checkVpnRequirements()) {
                        return;
                    }
                    toast(R.string.network_appear_error);
                }
            });
        }
    }

    /**
     * 处理登录成功时的逻辑
     */
    private void handleSignInSuccess() {
        // Every success path runs this before any navigation happens.
        AppInitApi.clearSession();
        fetchSelfInfo();
    }

    /**
     * 提交设备ID，成功后保存到本地
     */
    private void fetchSelfInfo() {
        // The id is read once, so the value sent to initApp and the value saved on success are the
        // same.
        final String deviceId = DeviceUtils.getDeviceId(this);
        AppInitApi.initApp(new ApiCallback<Object>(this,false,true) {
            @Override
            public void onSuccess(Object payload) {
                // The payload is cast to BaseEntity. The device id is saved only from this success
                // path, so a failed request stores nothing.
                onInitSuccess((BaseEntity) payload);
            }

            public void onInitSuccess(BaseEntity<Object> self) {
                SessionConfig.saveDeviceId(getApplicationContext(), deviceId);
            }
        }, deviceId);
    }


    /**
     * 跳转到首页
     */
    private void gotoMainActivity() {
        // The lock flag is set before any of the three navigation branches below.
        LockConfig.setLocked(this, true);
        // 销毁登入界面
        if (clearLoginStack) {
            // clearLoginStack defaults to false, so LoginActivity is finished only when the field
            // has been set to true.
            ActivityStack.getInstance().finishActivity(LoginActivity.class);
        }

        String action = getIntent().getAction();
        // Single and multiple share intents skip the team check entirely and go to
        // TranspontActivity.
        if (Intent.ACTION_SEND.equals(action) ||
                Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            dismissProgressDialog();
            LogUtils.log(TAG, "gotoMainActivity:ACTION_SEND || ACTION_SEND_MULTIPLE !");
            ActivityUtils.jumpTo(this, TranspontActivity.class);
            finish();
        } else if(AppConfig.hasSelectedTeam()) {
            // This branch leaves the activity open; the team-list callback later hides the dialog
            // and finishes it.
            requestTeamList();
        } else {
            dismissProgressDialog();
            ActivityUtils.jumpTo(this, MainActivity.class);
            reportLoginType();
            finish();
        }
        // This runs on all three branches, including before the team list has returned.
        UserManager.onLoginFinished();
    }

    /**
     * 拉取团队列表
     */
    private void requestTeamList() {
        // Each call builds a new presenter and callback, replacing any earlier one.
        initTeamListPresenter();
        showProgressDialog(getResources().getString(R.string.loading));
        teamListPresenter.requestTeams();
    }

    /**
     * 初始化团队List的P层
     */
    private void initTeamListPresenter() {
        DeptListPresenter.DeptListCallback listener = new DeptListPresenter.DeptListCallback() {
            @Override
            public void onLoadingChanged(boolean loading) {

            }

            @Override
            public void onTeamListLoaded(List<DeptSelfPojo> teams, int totalMembers) {
                // A result that arrives after the activity has started finishing is ignored.
                if (isFinishing()) {
                    return;
                }
                // An empty team list leads to MainActivity, and one or more teams opens
                // CreateTeamEnterActivity. loadTeamList is called in both cases before the screen
                // finishes.
                if (ListUtils.isEmpty(teams)) {
                    teamListPresenter.loadTeamList();
                    ActivityUtils.jumpTo(SignInWithActivity.this, MainActivity.class);
                    dismissProgressDialog();
                } else {
                    teamListPresenter.loadTeamList();
                    dismissProgressDialog();
                    CreateTeamEnterActivity.start(SignInWithActivity.this);
                }
                finish();
            }

            @Override
            public void onError(String msg) {
                LogUtils.log(TAG, "showGetTeamListError:callback msg:" + msg);
                // On error only the dialog is hidden. The activity stays open and does not
                // navigate.
                dismissProgressDialog();
            }
        };
        teamListPresenter = new DeptListPresenter(listener);
    }

    private void initFbView() {
        LogUtils.log(TAG, "initFbView SIGN_IN_WITH ->false");
    }

    // 上报登录方式
    private void reportLoginType() {
        // Returns at once while notifyVpnResult is false.
        if(!notifyVpnResult()) {
            return;
        }
        String eventType = "";
        int loginType = SessionConfig.getLoginType(this);
        // Login types 1, 2 and 3 map to event values "0", "1" and "2". Any other type leaves
        // eventType empty and is only logged.
        if(loginType == 1) {
            eventType = "0";
        } else if(loginType == 2) {
            eventType = "1";
        } else if(loginType == 3) {
            eventType = "2";
        }
        if (StringUtils.isEmpty(eventType)) {
            LogUtils.log(TAG, "eventType ->error");
        } else {
            AnalyticsUtils.trackEvent("aLoginType", EventParams.create(eventType));
        }
    }

    public boolean notifyVpnResult() {
        // Returning false turns off every analytics call guarded by this method, unless a subclass
        // overrides it.
        return false;
    }

    protected void showConnectFailedDialog() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded to callbackManager only when that field is set, and is then
        // passed to the superclass.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
