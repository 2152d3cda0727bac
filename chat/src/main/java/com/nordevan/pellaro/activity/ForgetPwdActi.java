/*
 * Shows a password-reset form for an email address, which may be prefilled from the launching
 * intent, and sends it with device info to the reset API. Clicks go through onClick. Submit trims,
 * lowercases and validates the email before resetPassword runs, and the title bar's right area
 * opens customer service. A successful reset opens the login screen, while a failure only closes
 * the progress dialog.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.EmailUtils;

/**
 * 忘记密码时，重置密码页面
 *
 */
public class ForgetPwdActi extends KeyBoardControlActi {

    private EditText emailEdit;
    private TextView resetByNumberButton;

    private void initView() {
        setMidText(R.string.forget_pwd);
        setContentView(R.layout.page_forget_pwd);
        setRightImageView(R.drawable.icon_customer_service);
        // The field must be bound before the extras are read below, because the prefill writes
        // into it.
        emailEdit = (EditText) findViewById(R.id.et_email);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        resetByNumberButton = (TextView) findViewById(R.id.btn_reset_by_number);
        findViewById(R.id.btn_reset_by_number).setOnClickListener(this);
        // 处理传入的email
        Bundle bundle = getIntent().getExtras();
        // Without extras the field stays empty. A bundle that lacks the "email" key passes null to
        // setText.
        if (bundle != null) {
            String email = bundle.getString("email");
            emailEdit.setText(email);
        }
    }

    /**
     * The email is used to prefill the field on the reset screen.
     */
    public static void start(Context context, String email) {
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        ActivityUtils.startActivity(context, ForgetPwdActi.class, bundle);
    }

    /**
     * The progress dialog is dismissed on both outcomes. On success, login opens with an empty
     * account.
     */
    private void resetPassword(String email) {

        showProgressDialog(R.string.reset_pwd_ing);
        // The device info goes along with the email in the same request. The screen shows no
        // result message itself.
        PasswordApi.resetPassword(email, DeviceUtils.getDeviceInfo(this), new ApiCallback<BaseEntity<Object>>(this, true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                // The base callback runs before the dialog is dismissed and login opens.
                super.onSuccess(entity);
                ForgetPwdActi.this.dismissProgressDialog();
                LoginActivity.startWithAccount(ForgetPwdActi.this, "");
            }

            @Override
            public void onFail() {
                super.onFail();
                ForgetPwdActi.this.dismissProgressDialog();
            }
        });
    }

    private void hideResetByNumber() {
        resetByNumberButton.setVisibility(View.GONE);
    }

    /**
     * Shows a toast and returns false for an empty or malformed address.
     */
    private boolean checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            toast(R.string.email_empty);
            return false;
        }
        if (!EmailUtils.isValidEmail(email)) {
            toast(R.string.email_format_is_not_correct);
            return false;
        }
        return true;
    }

    private void gotoRegisterByNumber() {
        RegisterByNumberActivity.start(this, false);
        AnalyticsUtils.track("cForgotPhone");
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs before the id dispatch, so base-class handling still applies to every
        // click, including the three handled here.
        super.onClick(v);
        int id = v.getId();
        if ( id == R.id.btn_submit) {
            String email = emailEdit.getText().toString().trim().toLowerCase();
            if (!checkEmail(email)) {
                return;
            }
            resetPassword(email);
        } else if (id == R.id.btn_reset_by_number) {
            gotoRegisterByNumber();
        } else if(id == R.id.rightLayout){
            ContactCustomerServiceActivity.start(this);
            AnalyticsUtils.track("cForgotContact");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base onCreate runs.
        mPingBarShow = false;
        super.onCreate(savedInstanceState);
        initView();
        // The reset-by-number button is always hidden after setup, so its click branch is not
        // reachable from this screen.
        hideResetByNumber();
    }

}
