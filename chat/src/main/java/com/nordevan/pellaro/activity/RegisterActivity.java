/*
 * Registration by name, email and password. The register button validates the fields in a fixed
 * order, stopping at the first failure with a single toast, and only then calls
 * PasswordApi.register with the device id and an empty phone. The server reply's status decides
 * the outcome: status 0 shows a success dialog and rewrites the session with the new email and
 * account type 1. Any other status, or a failed call, shows a toast. Both outcomes dismiss the
 * progress dialog and log state 1 or 0. The success dialog, and the title bar's right item, lead
 * to the login screen and close this one.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.DeviceUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.KeyboardUtils;
import com.nordevan.pellaro.view.CommonDialog;

import org.apache.commons.lang3.StringUtils;

public class RegisterActivity extends KeyBoardControlActi implements CompoundButton.OnCheckedChangeListener {
    private EditText mAddressInput, mEmailInput, mPasswordInput, mReInputPwd;
    private TextView mRegisterTv, mLawStatement, mRegisterNumber;
    private CheckBox cbShowPw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is assigned before super.onCreate so it already holds false while the base
        // class's onCreate runs.
        mPingBarShow = false;
        super.onCreate(savedInstanceState);
        initView();
        bindListener();
        setAgreementText();
        // This runs after bindListener, so the phone-registration button keeps its click listener
        // but is GONE and cannot be tapped.
        hideRegisterNumberButton();
    }
    private void initView() {
        setMidText(R.string.register);
        setContentView(R.layout.page_register);
        setRightTvText(R.string.login);
        setRightTvColor(getResources().getColor(R.color.confirm_bt_color));
        mAddressInput = (EditText) findViewById(R.id.et_name);
        mEmailInput = (EditText) findViewById(R.id.et_email);
        mPasswordInput = (EditText) findViewById(R.id.et_password);
        mReInputPwd = (EditText) findViewById(R.id.et_ensure_password);
        mRegisterTv = (TextView) findViewById(R.id.btn_register);
        mLawStatement = (TextView) findViewById(R.id.id_tv_law_statement);
        mRegisterNumber = (TextView) findViewById(R.id.btn_register_number);
        cbShowPw = (CheckBox) findViewById(R.id.show_pw);
        cbShowPw.setOnCheckedChangeListener(this);
        // Both password fields copy the email field's typeface so all three inputs render in the
        // same font whatever input type the layout gives them.
        mPasswordInput.setTypeface(mEmailInput.getTypeface());
        mReInputPwd.setTypeface(mEmailInput.getTypeface());
    }

    /**
     * 注册star记录
     *
     * @param state 注册状态
     */
    private void logRegState(int state) {
        // State is 1 only from the status-0 branch of handleRegisterResult; a non-zero status or a
        // failed request logs 0.
        LogUtils.log(TAG, "eventRegState state = " + state);
        AnalyticsUtils.logEvent("aReg1", EventParams.ofState(state));
    }

    public static void start(Context ct) {
        // Launches with no extras, so the form always opens empty.
        ActivityUtils.start(ct, RegisterActivity.class);
    }

    /**
     * 联网执行注册
     *
     * @param userName 姓名
     * @param email    邮箱
     * @param password 密码
     * @param phone    电话
     */
    private void register(final String userName, final String email, final String password, String phone) {
        // The progress dialog opened here is dismissed on each of the three exits: success,
        // server-reported failure, or onFail.
        showProgressDialog(getResources().getString(R.string.registering));
        PasswordApi.register(DeviceUtils.getDeviceId(this), userName, email,
                password, phone, new ApiCallback<BaseEntity<Self>>(this, false, false) {
                    @Override
                    public void onSuccess(BaseEntity<Self> response) {
                        handleRegisterResult(response);
                    }

                    @Override
                    public void onFail() {
                        // The parent's failure handling runs first, then this screen closes its
                        // own progress dialog and logs the failure.
                        super.onFail();
                        RegisterActivity.this.dismissProgressDialog();
                        logRegState(0);
                    }

                    /**
                     * 处理注册时服务器返回的响应是否注册成功
                     * @param response response
                     */
                    public void handleRegisterResult(BaseEntity<Self> response) {
                        int status = response.getStatus();
                        String msg = response.getMsg();
                        // A status of 0 means the account was created; any other value is treated
                        // as a failure, and the server's msg is shown as the toast text.
                        if (status == 0) {
                            RegisterActivity.this.dismissProgressDialog();
                            logRegState(1);
                            showSuccessDialog(msg);
                            // The session parameters are reset first, and only then are the
                            // registered email and account type 1 written.
                            SessionConfig.clearParams();
                            SessionConfig.saveAccountEmail(RegisterActivity.this, email);
                            SessionConfig.setAccountType(RegisterActivity.this, 1);
                        } else {
                            RegisterActivity.this.dismissProgressDialog();
                            logRegState(0);
                            RegisterActivity.this.toast(msg);
                        }
                    }
                });
    }

    /**
     * 检验邮箱是否合规
     *
     * @param email email
     * @return boolean
     */
    private boolean checkEmail(String email) {
        // Each check returns true or false and shows at most one toast: an empty field and a badly
        // formed one get different messages.
        if (TextUtils.isEmpty(email)) {
            toast(R.string.email_empty);
        } else {
            if (EmailUtils.isValidEmail(email)) {
                return true;
            } else {
                toast(R.string.email_format_is_not_correct);
            }
        }
        return false;
    }

    private void bindListener() {
        mRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRegisterClicked();
            }
        });

        mRegisterNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterByNumberActivity.start(RegisterActivity.this, true);
                AnalyticsUtils.logEvent("cReg1");
            }
        });
        mLawStatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = BrowserWithVideoActivity.getIntent(RegisterActivity.this,
                        getResources().getString(R.string.agree_statement_blue),
                        PasswordApi.getAgreementUrl(RegisterActivity.this));
                startActivity(intent);
            }
        });
    }

    private boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            toast(R.string.password_empty);
        } else {
            // The password rule comes from EmailUtils.isValidPassword; a failure is reported with
            // the length-limit message.
            if (EmailUtils.isValidPassword(password)) {
                return true;
            } else {
                toast(R.string.password_length_limit);
            }
        }
        return false;
    }


    private void setAgreementText() {
        // The second resource string is wrapped in a blue font tag and parsed with Html.fromHtml,
        // so only that part shows in blue, while the whole TextView remains the click target.
        String basic = getResources().getString(R.string.agree_statement)
                + "<font color='blue' size='30'>"
                + getResources().getString(R.string.agree_statement_blue)
                + "</font>\"";
        mLawStatement.setText(Html.fromHtml(basic));
    }

    private boolean checkConfirmPassword(String confirmPassword) {
        if (TextUtils.isEmpty(confirmPassword)) {
            toast(R.string.comfirm_password_empty);
        } else if (!EmailUtils.isValidPassword(confirmPassword)) {
            toast(R.string.comfirm_password_length_limit);
        } else {
            return true;
        }
        return false;
    }

    private void hideRegisterNumberButton() {
        mRegisterNumber.setVisibility(View.GONE);
    }

    private void showSuccessDialog(String prompt) {
        final CommonDialog dialog = new CommonDialog(this).builder().setMessage(prompt);
        dialog.setIcon(R.drawable.icon_invite_success);
        dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Tapping OK closes the dialog, opens login, and finishes this activity, so Back
                // does not return to the filled-in form.
                LoginActivity.start(RegisterActivity.this);
                finish();
            }
        });
        // The guard keeps show from being called on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    private void onRegisterClicked() {
        // Trimming first means a name made only of spaces counts as empty.
        String userName=mAddressInput.getText().toString().trim();
        if (StringUtils.isEmpty(userName)) {
            toast(R.string.name_empty);
            return;
        }
        String address = mEmailInput.getText().toString().trim().toLowerCase();
        if (!checkEmail(address)) {
            return;
        }
        // Passwords are trimmed as well, so leading or trailing spaces never reach validation or
        // the server.
        String password = mPasswordInput.getText().toString().trim();
        if (!checkPassword(password)) {
            return;
        }
        String inputPwd = mReInputPwd.getText().toString().trim();
        if (!checkConfirmPassword(inputPwd)) {
            return;
        }
        // Matching is tested only after both passwords pass validation individually, so a mismatch
        // toast always refers to two well-formed values.
        if (!password.equals(inputPwd)) {
            toast(R.string.confirm_password_not_same);
            return;
        }
        // The phone argument is always empty on this path.
        register(userName,address,password,"");
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Setting the box to the state it already has does not fire this listener again,
            // because CompoundButton notifies only on a real change.
            cbShowPw.setChecked(true);
            KeyboardUtils.showPassword(mPasswordInput);
            KeyboardUtils.showPassword(mReInputPwd);
        } else {
            cbShowPw.setChecked(false);
            KeyboardUtils.hidePassword(mPasswordInput);
            KeyboardUtils.hidePassword(mReInputPwd);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the right title item was set to the login label
        // in initView.
        super.onClick(v);
        if (v.getId() == R.id.rightLayout) {
            LoginActivity.start(this);
            finish();
        }
    }
}
