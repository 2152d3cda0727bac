/*
 * Drives the SMS-code step of a phone login and reports each stage to a VerifyCallback that may be
 * null. sendSmsCode and verifyAndRegister each show loading, call the server and answer through
 * the callback. verifyAndRegister also keeps the LoginParams in pendingParams, which login (when
 * handed null) and startMainPage read later, so those two find nothing until a verification has
 * been attempted. login signs the phone in through the login presenter with a password derived
 * from the number. On success it records the phone login and starts the app init.
 */
package com.weldefen.vp.verify;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.model.register.LoginVerifyData;
import com.nordevan.pellaro.presenter.login.LoginPresenter;
import com.nordevan.pellaro.retorfit.api.AppInitApi;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.retorfit.entity.VerifyPayload;
import com.nordevan.pellaro.utils.EncryptUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.weldefen.data.account.AccountManager;
import com.weldefen.data.entity.LoginParams;
import com.weldefen.event.CloseLoginPageEvent;
import com.weldefen.vp.meeting.create.CreateMeetingActivity;
import com.ypy.eventbus.EventBus;

/**
 * Phone number login, second step: checks the SMS code with the server, logs the phone account in
 * (the server makes the account on its first login) and leads on to where the login was asked
 * from.
 */
public class VerifyCodeManager {

    private static final String TAG = "VerifyCodeManager";

    /**
     * Page-side hooks. Every call to them below is guarded by a null check, so a manager made with
     * a null callback still sends its requests but reports nothing.
     */
    public interface VerifyCallback {
        void hideLoading();

        void showLoading(String title);

        void onSendSmsSuccess();

        void onSendSmsFailed(String errorMsg);

        /**
         * Called with the loading still shown: the success branch does not call hideLoading, and
         * the LoginCallback in login hides it instead.
         */
        void onVerifySuccess();

        void onVerifyFailed(String errorMsg);
    }

    private final VerifyCallback callback;
    /**
     * Set only by verifyAndRegister once the phone number and code pass the local checks. login
     * reads it when given null, and startMainPage reads it for the target page; it stays null
     * until then.
     */
    private LoginParams pendingParams;

    public VerifyCodeManager(VerifyCallback callback) {
        this.callback = callback;
    }

    /** Sends the SMS code again. */
    public void sendSmsCode(Context context, String phone) {
        if (callback != null) {
            callback.showLoading(context.getString(R.string.sending));
        }
        // Country code and SMS type come from the login presenter's constants, the same pair
        // verifySmsCode sends, so resending and checking concern the same kind of code.
        PasswordApi.sendSmsCode(com.weldefen.vp.login.LoginPresenter.COUNTRY_CODE, phone,
                com.weldefen.vp.login.LoginPresenter.SMS_TYPE_LOGIN, new ApiCallback<BaseEntity<Object>>(context, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<Object> entity) {
                        // With no callback there is nothing to report, and hideLoading is not
                        // needed because showLoading was skipped too.
                        if (callback == null) {
                            return;
                        }
                        callback.hideLoading();
                        // A send counts as done only when the entity exists and its status equals
                        // STATUS_SUCCESS. Any other status passes the server's message to
                        // onSendSmsFailed, or null when there is no entity.
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            callback.onSendSmsSuccess();
                        } else {
                            callback.onSendSmsFailed(entity == null ? null : entity.getMsg());
                        }
                    }

                    @Override
                    public void onFail() {
                        // super.onFail runs the base callback's own failure handling first. The
                        // page then gets a null message, meaning there is no server text to show.
                        super.onFail();
                        if (callback != null) {
                            callback.hideLoading();
                            callback.onSendSmsFailed(null);
                        }
                    }
                });
    }

    /**
     * Checks the typed code.
     *
     * @param account the account of the session so far (unused by the server check)
     */
    public void verifyAndRegister(Context context, LoginParams loginParams, String code, String account) {
        // Without a phone number the callback hears nothing and the step is only logged, so the
        // page keeps whatever state it had.
        if (loginParams == null || TextUtils.isEmpty(loginParams.getPhoneNumber())) {
            LogUtils.error(TAG, "verifyAndRegister: no phone number");
            return;
        }
        // Only codes of exactly four characters reach the server. "123" or "12345" is rejected
        // here with a toast and onVerifyFailed, and pendingParams keeps its earlier value.
        if (TextUtils.isEmpty(code) || code.length() != 4) {
            ToastUtils.show(R.string.verify_code_error);
            if (callback != null) {
                callback.onVerifyFailed(context.getString(R.string.verify_code_error));
            }
            return;
        }
        // Stored before the request, so pendingParams holds these params even if the server then
        // rejects the code.
        pendingParams = loginParams;
        if (callback != null) {
            callback.showLoading(context.getString(R.string.login_ing));
        }
        PasswordApi.verifySmsCode(com.weldefen.vp.login.LoginPresenter.COUNTRY_CODE, loginParams.getPhoneNumber(), code,
                com.weldefen.vp.login.LoginPresenter.SMS_TYPE_LOGIN, new ApiCallback<BaseEntity<VerifyPayload>>(context, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<VerifyPayload> entity) {
                        if (callback == null) {
                            return;
                        }
                        if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            callback.onVerifySuccess();
                        } else {
                            // On a rejected code the loading is hidden, and the server's message
                            // is toasted only when it is non-empty. onVerifyFailed still receives
                            // it, possibly null.
                            callback.hideLoading();
                            String msg = entity == null ? null : entity.getMsg();
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.show(msg);
                            }
                            callback.onVerifyFailed(msg);
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        if (callback != null) {
                            callback.hideLoading();
                            callback.onVerifyFailed(null);
                        }
                    }
                });
    }

    /** Ends a previous session's server state before the new login. */
    public void prepareLogin() {
        AppInitApi.clearSession();
    }

    /** The password a phone account logged in by SMS code uses (as the chat app's SMS login). */
    static String buildPassword(String phone) {
        // The phone number plus a fixed suffix is digested and cut to its first 8 characters, so
        // the same number yields the same password on every login.
        return EncryptUtils.digest(phone + "PASSWORD_SALT_PLACEHOLDER").substring(0, 8);
    }

    /** Logs the verified phone number in and records the phone login. */
    public void login(LoginParams loginParams) {
        // A null argument falls back to the params saved by verifyAndRegister. With neither, or
        // with no phone number, login does nothing and any loading shown stays up.
        final LoginParams params = loginParams != null ? loginParams : pendingParams;
        if (params == null || TextUtils.isEmpty(params.getPhoneNumber())) {
            return;
        }
        final String phone = params.getPhoneNumber();
        final Context context = VanishApplication.getAppContext();
        new LoginPresenter(new LoginPresenter.LoginCallback() {
            // Left empty: the outcome is handled in onLoginResult, and each other callback below
            // only hides the loading.
            @Override
            public void onLoginSuccess(int loginType, String openId, Self self) {
            }

            @Override
            public void onRestoreRequired(Context ctx, BaseEntity<Self> entity) {
                if (callback != null) {
                    callback.hideLoading();
                }
            }

            @Override
            public void onLoginResult(int resultCode, String errorMsg, Self self) {
                if (callback != null) {
                    callback.hideLoading();
                }
                // Result codes 0 and 2 with a non-null Self count as a login: the phone is
                // recorded with AccountManager and the app init runs. Any other result only shows
                // the error text when there is one; no page is opened or closed from here.
                if ((resultCode == 0 || resultCode == 2) && self != null) {
                    AccountManager.getInstance().onPhoneLogin(phone);
                    AppInitApi.initApp(null);
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.show(errorMsg);
                }
            }

            @Override
            public void onVerifyRequired(LoginVerifyData data) {
                if (callback != null) {
                    callback.hideLoading();
                }
            }

            @Override
            public void onLoginError() {
                if (callback != null) {
                    callback.hideLoading();
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.hideLoading();
                }
            }
        }).login(context, 2, phone, buildPassword(phone), null, true);
    }

    /** Opens the page the login was asked for from (create a meeting), if any. */
    public void startMainPage() {
        LoginParams params = pendingParams;
        // Only a saved target of TO_CREATE_MEETING_PAGE opens a page, started from the application
        // context. Any other target, or no saved params, does nothing.
        if (params != null && params.getTo() == LoginParams.TO_CREATE_MEETING_PAGE) {
            CreateMeetingActivity.start(VanishApplication.getAppContext());
        }
    }

    /** Closes the number and code pages. */
    public void closeLoginPages() {
        // The CloseLoginPageEvent goes to the EventBus default instance, and whatever pages
        // registered for it handle the closing.
        EventBus.getDefault().post(new CloseLoginPageEvent());
    }
}
