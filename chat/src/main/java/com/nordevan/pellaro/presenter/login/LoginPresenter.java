package com.nordevan.pellaro.presenter.login;

import android.content.Context;

import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.model.register.LoginVerifyData;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 账号密码登录的P层：type 1 = 邮箱, 2 = 手机号, 3 = 用户名.
 * The server answers status 0 (logged in), 2 (logged in with a new account, after an SMS check) or
 * 1 (refused, msg shown by the screen). status_code 1001 asks for a new-device check and 1002 for a
 * data restore before the login can go on.
 */
public class LoginPresenter {

    private static final String TAG = "LoginPresenter";

    /** status_code: the device is new to this account and must be verified first. */
    public static final int CODE_VERIFY_DEVICE = 1001;
    /** status_code: the account's chat data waits to be restored on this phone. */
    public static final int CODE_RESTORE_DATA = 1002;

    /** The account of the login waiting for a device check; CodePresenter sends and checks its code. */
    static int pendingAccountType;
    static String pendingAccount;

    private LoginCallback callback;

    /** The account typed for the login that waits for a device check. */
    public static String getPendingAccount() {
        return pendingAccount;
    }

    public interface LoginCallback {
        void onLoginSuccess(int loginType, String openId, Self self);

        void onRestoreRequired(Context context, BaseEntity<Self> entity);

        void onLoginResult(int resultCode, String errorMsg, Self self);

        void onVerifyRequired(LoginVerifyData data);

        void onLoginError();

        void onNetworkError();
    }

    public LoginPresenter(LoginCallback callback) {
        this.callback = callback;
    }

    public void login(Context context, int type, String account, String password, String inviteCode) {
        login(context, type, account, password, inviteCode, true);
    }

    /**
     * @param saveUser true: the logged-in user is stored here; false: the caller stores it itself
     */
    public void login(final Context context, final int type, final String account, final String password,
                      String inviteCode, final boolean saveUser) {
        LogUtils.info(TAG, "login type=" + type);
        PasswordApi.login(type, account, password, inviteCode == null ? "" : inviteCode,
                DeviceUtils.getDeviceId(context), new ApiCallback<BaseEntity<Self>>(context, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<Self> entity) {
                        handleLoginResult(context, type, account, password, saveUser, entity);
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        LogUtils.info(TAG, "login onFail");
                        if (callback != null) {
                            callback.onNetworkError();
                        }
                    }
                });
    }

    private void handleLoginResult(Context context, int type, String account, String password, boolean saveUser,
                                   BaseEntity<Self> entity) {
        if (callback == null) {
            return;
        }
        if (entity == null) {
            callback.onLoginError();
            return;
        }
        int status = entity.getStatus();
        Self self = entity.getPayload();
        LogUtils.info(TAG, "login status=" + status + " status_code=" + entity.getStatus_code());
        if (status == 0 && entity.getStatus_code() == CODE_VERIFY_DEVICE) {
            pendingAccountType = type;
            pendingAccount = account;
            LoginVerifyData data = new LoginVerifyData();
            data.setAccountType(type);
            data.setPsw(password);
            if (self != null) {
                data.setEmail(self.getEmail());
                data.setPhoneNumber(self.getPhone());
                data.setCountryCode(self.getCountryCode());
            }
            callback.onVerifyRequired(data);
            return;
        }
        if (status == 0 && entity.getStatus_code() == CODE_RESTORE_DATA) {
            callback.onRestoreRequired(context, entity);
            return;
        }
        if (status == 0 || status == 2) {
            if (self == null) {
                callback.onLoginError();
                return;
            }
            pendingAccount = null;
            // The login type is the session's, also when the caller stores the user itself.
            SessionConfig.saveLoginType(context, type);
            if (saveUser) {
                saveLoginUser(context, type, account, password, self);
            }
        }
        callback.onLoginResult(status, entity.getMsg(), self);
    }

    /**
     * 保存登录用户
     */
    private void saveLoginUser(Context context, int type, String account, String password, Self self) {
        self.setPassword(password);
        SessionConfig.saveSelf(self);
        SessionConfig.saveToken(self.getToken());
        if (type == 1) {
            SessionConfig.setLastEmail(context, account);
        } else if (type == 2) {
            SessionConfig.setLastPhone(context, account);
        } else if (type == 3) {
            SessionConfig.setLastUsername(context, account);
        }
        SessionConfig.setLoginState(context, true);
    }
}
