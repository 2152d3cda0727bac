/*
 * Runs the first step of phone-number login: it checks the number, asks the server for a login SMS
 * code and, on success, opens the code entry page with the login parameters. A LoginView, which
 * may be null, shows and hides a loading message around the request and receives a time-of-day
 * greeting from attachView.
 */
package com.weldefen.vp.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.weldefen.data.entity.LoginParams;
import com.weldefen.vp.verify.VerifyCodeActivity;

import java.util.Calendar;

/**
 * Phone number login, first step: asks the server to send an SMS code to the number and opens the
 * code page.
 */
public class LoginPresenter {

    private static final String TAG = "weldefen.LoginPresenter";

    /** Country code the meeting module's phone login uses (shown as +86 on the code page). */
    public static final String COUNTRY_CODE = "86";
    /** SMS code type of a login by code. */
    public static final int SMS_TYPE_LOGIN = 3;

    /**
     * Callbacks to the login page; each call is skipped when the view given to the constructor is
     * null.
     */
    public interface LoginView {
        void dismissLoading();

        void showLoading(String message);

        void setWelcomeText(String hiDate);
    }

    private final LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    /** Greets by the time of day. */
    public void attachView(Activity activity) {
        if (view == null) {
            return;
        }
        // Example: at hour 11 the greeting is morning, from 12 to 17 it is afternoon, and from 18
        // on it is evening.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String greeting = hour < 12 ? "Good morning" : hour < 18 ? "Good afternoon" : "Good evening";
        view.setWelcomeText(greeting);
    }

    /** A number of 5 to 15 digits. */
    public static boolean isValidNumber(String phone) {
        // matches requires the whole string to be digits, so a leading + or any space fails; an
        // empty or null string returns false before the regex runs.
        return !TextUtils.isEmpty(phone) && phone.matches("\\d{5,15}");
    }

    public void login(final Context context, final String phone, LoginParams loginParams) {
        // A quick repeat tap sends nothing.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (!isValidNumber(phone)) {
            ToastUtils.show(R.string.phone_number_error_tip);
            return;
        }
        // Without caller parameters the login uses NOT_TO_ANY_PAGE; the phone number is written
        // into the object it is given, so a caller's LoginParams is changed too.
        final LoginParams params = loginParams != null ? loginParams : new LoginParams(LoginParams.NOT_TO_ANY_PAGE);
        params.setPhoneNumber(phone);
        if (view != null) {
            view.showLoading(context.getString(R.string.sending));
        }
        PasswordApi.sendSmsCode(COUNTRY_CODE, phone, SMS_TYPE_LOGIN, new ApiCallback<BaseEntity<Object>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (view != null) {
                    view.dismissLoading();
                }
                // Only a success status opens the code page; otherwise the server message is
                // logged, shown as a toast if it is not empty, and the user stays on this page.
                if (entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    VerifyCodeActivity.start(context, params);
                } else {
                    LogUtils.info(TAG, "sendSmsCode failed " + (entity == null ? null : entity.getMsg()));
                    if (entity != null && !TextUtils.isEmpty(entity.getMsg())) {
                        ToastUtils.show(entity.getMsg());
                    }
                }
            }

            @Override
            public void onFail() {
                // super.onFail keeps ApiCallback's own failure handling, and the loading message
                // is closed after it.
                super.onFail();
                if (view != null) {
                    view.dismissLoading();
                }
            }
        });
    }

    public void openUserAgreement(Context context) {
        // Opens the agreement page in the in-app browser, titled with the agreement link text.
        context.startActivity(BrowserWithVideoActivity.getIntent(context,
                context.getString(R.string.agree_statement_blue), PasswordApi.getAgreementUrl(context)));
    }
}
