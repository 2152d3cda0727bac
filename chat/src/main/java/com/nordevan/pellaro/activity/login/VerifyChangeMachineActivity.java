/*
 * Verifies a device change with a four-digit code sent by phone or email, then repeats the login.
 * onCreate lays out the views and then runs initData. initData reads LoginVerifyData from the
 * intent, builds the presenters, picks a mode, refreshes the views and sends the first code. Each
 * mode has its own ResendTimer, availability flag and countdown, so switching modes shows that
 * mode's own resend state. afterTextChanged and onKey share codeIndex to move input across the
 * four boxes. A successful check leads to a new login through the inherited signInPresenter, whose
 * callback in SignInWithActivity handles navigation.
 */
package com.nordevan.pellaro.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.setting.TucaoActivity;
import com.nordevan.pellaro.config.EditionConfig;
import com.nordevan.pellaro.model.register.LoginVerifyData;
import com.nordevan.pellaro.presenter.login.CodePresenter;
import com.nordevan.pellaro.presenter.login.LoginPresenter;
import com.nordevan.pellaro.presenter.login.ReportPresenter;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.ArrayUtils;
import com.nordevan.pellaro.utils.ClickUtils;
import com.nordevan.pellaro.utils.LogUtils;

/**
 * 换机验证验证码界面
 */
public class VerifyChangeMachineActivity extends SignInWithActivity implements View.OnKeyListener, TextWatcher {

    /**
     * 验证数据启动
     *
     * @param context 启动的Activity
     * @param data    验证数据
     */
    public static void startVerify(Context context, LoginVerifyData data) {
        Bundle bundle = new Bundle();
        // readLoginData reads the data back under the same "login_data" key.
        bundle.putSerializable("login_data", data);
        ActivityUtils.jumpTo(context, VerifyChangeMachineActivity.class, bundle);
    }

    private TextView sentToText;
    private TextView resendButton;
    private TextView changeVerifyTypeButton;
    private TextView verifyButton;
    private ResendTimer phoneTimer;
    private ResendTimer emailTimer;

    /**
     * Per-mode flag: true means a code may be requested. It becomes false after a successful send
     * and stays false until that mode's timer finishes.
     */
    private boolean phoneCodeAvailable = true;
    private boolean emailCodeAvailable = true;

    /**
     * Seconds left for each mode. ResendTimer.onTick writes these values, and
     * refreshVerifyModeView shows the one for the current mode.
     */
    private int phoneCountdown;
    private int emailCountdown;

    private String phoneNumber;
    private String countryCode;
    private String email;

    private CodePresenter codePresenter;
    private ReportPresenter loginPresenter;
    private LoginVerifyData loginData;

    // 验证码输入框
    private EditText[] codeInputs = new EditText[4];
    // 验证码Editext序号
    private int codeIndex = 0;

    /**
     * 1 pairs with phone and 2 with email, as in toggleVerifyMode. Both sendCode and verifyCode
     * receive this value.
     */
    private int verifyMode = 1;

    private boolean usingPhone = false;
    /**
     * True only when both a phone number and an email are present. It decides whether the
     * switch-mode button is shown.
     */
    private boolean contactValid = false;


    @Override
    public void afterTextChanged(Editable editable) {
        LogUtils.log(TAG, "afterTextChanged" + editable.toString());
        LogUtils.log(TAG, "i: " + codeIndex);
        // Only a box holding one character advances the index. When onKey clears a box, the length
        // is 0 and nothing happens here. Typing into box 0 moves codeIndex to 1, enables and
        // focuses box 1, and disables box 0.
        if (editable.length() == 1) {
            codeIndex = codeIndex + 1;
            if (codeIndex == 4) {
                // edit到4的时候说明已经输完4个数字，可以点击提交
                verifyButton.setEnabled(true);
            } else {
                codeInputs[codeIndex].setEnabled(true);
                codeInputs[codeIndex].requestFocus();
                codeInputs[codeIndex - 1].setEnabled(false);
                verifyButton.setEnabled(false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 更新重发验证码的按钮
     *
     * @param enable 是否可用
     * @param time   时间
     */
    private void updateResendButton(boolean enable, int time) {
        if (enable) {
            resendButton.setText(getString(R.string.resend_button));
            resendButton.setClickable(true);
            resendButton.setTextColor(getResources().getColor(R.color.text_blue));
        } else {
            resendButton.setClickable(false);
            // The remaining seconds follow the label in brackets, so a time of 42 shows the label
            // followed by (42).
            resendButton.setText(getString(R.string.verify_resend_code) + "(" + time + ")");
            resendButton.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * 设置验证码是否可用（已发送且倒计时未结束）
     *
     * @param phone     是否电话还是邮件
     * @param available 是否可用
     */
    private void setCodeAvailable(boolean phone, boolean available) {
        if (phone) {
            this.phoneCodeAvailable = available;
        } else {
            this.emailCodeAvailable = available;
        }
    }

    /**
     * 设置某个Mode的倒计时
     *
     * @param phone 类型
     * @param time  时间
     */
    private void setCountdown(boolean phone, int time) {
        if (phone) {
            this.phoneCountdown = time;
        } else {
            this.emailCountdown = time;
        }
    }

    @Override
    protected void showConnectFailedDialog() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate so that the base class setup already sees
        // them.
        mIsFixbug5497 = false;
        mPingBarShow = false;
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData refreshes the text and buttons that
        // initView looks up.
        initView();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelTimers acts only when the activity is finishing.
        cancelTimers();
    }

    /**
     * 初始化数据和P层，发送验证码
     */
    private void initData() {
        readLoginData();
        initVerifyPresenters();
        checkPhoneOrEmailMode();
        refreshVerifyModeView();
        // The first code is sent as soon as the screen opens, in the mode chosen above.
        sendVerifyCode();
    }

    /**
     * 读取登录验证数据
     */
    private void readLoginData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // loginData stays null when there are no extras; checkPhoneOrEmailMode then logs and
            // keeps the default values.
            loginData = (LoginVerifyData) bundle.getSerializable("login_data");
        }
    }

    /**
     * 初始化验证码P层和登录P层
     */
    private void initVerifyPresenters() {
        CodePresenter.CodeCallback codeCallback = new CodePresenter.CodeCallback() {
            @Override
            public void onCodeSent() {
                dismissProgressDialog();
                // The timer belongs to whichever mode is current when the reply arrives, and it is
                // created on first use.
                ResendTimer mCountDownTimer = getCurrentTimer();
                mCountDownTimer.start();
                // That mode stays unavailable until its timer's onFinish runs.
                setCodeAvailable(usingPhone, false);
                refreshVerifyModeView();
            }

            @Override
            public void onVerifySuccess() {
                // A successful check is passed to the report presenter rather than starting the
                // login here.
                loginPresenter.notifyLoginSuccess();
            }

            @Override
            public void onCodeFailed() {
                dismissProgressDialog();
            }

            @Override
            public void onVerifyFailed() {
                dismissProgressDialog();
            }
        };
        codePresenter = new CodePresenter(codeCallback);
        ReportPresenter.ReportCallback reportCallback = new ReportPresenter.ReportCallback() {
            @Override
            public void onLoginReady() {
                showProgressDialog(R.string.login_ing);
                // The login runs again with the account the user typed.
                signInPresenter.login(VerifyChangeMachineActivity.this, loginData.getAccountType(),
                        LoginPresenter.getPendingAccount(), loginData.getPsw(), null);
            }

            @Override
            public void onLoginDone() {

                dismissProgressDialog();
            }
        };
        loginPresenter = new ReportPresenter(reportCallback);
    }


    /**
     * 判断可用的验证方式（手机或邮箱）
     */
    private void checkPhoneOrEmailMode() {
        if (loginData == null) {
            LogUtils.log(TAG, "checkPhoneOrEmailMode:mLoginData is null>error!");
            return;
        }
        // contactValid starts true and each missing contact clears it, so it ends true only when
        // both contacts exist.
        contactValid = true;
        if (!TextUtils.isEmpty(loginData.getPhoneNumber())) {
            phoneNumber = loginData.getPhoneNumber();
            countryCode = loginData.getCountryCode();
            usingPhone = true;
            // Phone takes priority when present. Email sets mode 2 only when no phone number was
            // found.
            verifyMode = 1;
        } else {
            contactValid = false;
        }
        if (!TextUtils.isEmpty(loginData.getEmail())) {
            email = loginData.getEmail();
            // OR-ing with false leaves usingPhone unchanged.
            usingPhone = usingPhone | false;
            if (!usingPhone) {
                verifyMode = 2;
            }
        } else {
            contactValid = false;
        }
    }

    /**
     * 刷新与当前验证方式相关的界面
     */
    private void refreshVerifyModeView() {
        updateChangeTypeButton();
        // Availability and countdown come from the current mode, so after a switch the button
        // shows that mode's own timer state.
        updateResendButton(isCodeAvailable(), getCurrentCountdown());
        updateSentToText();
    }

    /**
     * 显示验证码的发送目标
     */
    private void updateSentToText() {
        String targetName = getTargetAccount();
        String message = String.format(getResources().getString(R.string.change_device_verify_code_sent), targetName);
        // The target account is shown in blue inside the formatted message.
        sentToText.setText(ArrayUtils.highlight(getResources().getColor(R.color.text_blue), message, targetName));
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // The code is sent for the current mode, and onCodeSent or onCodeFailed hides the progress
        // dialog.
        codePresenter.sendCode(verifyMode);
    }

    private void initView() {
        setContentView(R.layout.page_verify_change_machine);
        setMidText(R.string.change_device_verify_title);
        sentToText = (TextView) findViewById(R.id.verify_phone_number);
        EditText edit1 = (EditText) findViewById(R.id.edit_1);
        EditText edit2 = (EditText) findViewById(R.id.edit_2);
        EditText edit3 = (EditText) findViewById(R.id.edit_3);
        EditText edit4 = (EditText) findViewById(R.id.edit_4);
        verifyButton = (TextView) findViewById(R.id.btn_verify);
        resendButton = (TextView) findViewById(R.id.btn_resend);
        verifyButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        codeInputs[0] = edit1;
        codeInputs[1] = edit2;
        codeInputs[2] = edit3;
        codeInputs[3] = edit4;

        // All four boxes share this activity as their text and key listener, so codeIndex alone
        // tracks which box is active.
        for (int i = 0; i < codeInputs.length; i++) {
            codeInputs[i].addTextChangedListener(this);
            codeInputs[i].setOnKeyListener(this);
        }
        // Only the first box starts enabled, so input always begins at box 0.
        codeInputs[1].setEnabled(false);
        codeInputs[2].setEnabled(false);
        codeInputs[3].setEnabled(false);

        changeVerifyTypeButton = (TextView) findViewById(R.id.btn_change_verify_type);
        changeVerifyTypeButton.setOnClickListener(this);
        // The customer-service icon is shown only when the edition does not hide it. Taps on
        // rightLayout open TucaoActivity.
        if (!EditionConfig.isCustomerServiceHidden()) {
            setRightImageView(R.drawable.change_device_customer_service);
        }

        // Verify stays disabled until afterTextChanged counts four filled boxes.
        verifyButton.setEnabled(false);
    }

    // 提交验证码
    private void submitVerifyCode() {
        String code = getInputCode();
        // Anything other than exactly four characters is rejected here with a toast, and no
        // request is made.
        if (code.length() != 4) {
            toast(getString(R.string.verify_code_error));
        } else {
            codePresenter.verifyCode(code, verifyMode);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_verify:
                // 点击验证
                if (ClickUtils.isFastClick(500)) {
                    return;
                }
                // The dialog is shown before submitting. onVerifyFailed hides it.
                showProgressDialog("");
                submitVerifyCode();
                break;
            case R.id.btn_change_verify_type:
                // 改变验证方式
                if (ClickUtils.isFastClick(500)) {
                    return;
                }
                // Switching mode does not send a code; the user must press resend to get one for
                // the new mode.
                toggleVerifyMode();
                refreshVerifyModeView();
                break;
            case R.id.btn_resend:
                // 重发验证码
                if (ClickUtils.isFastClick(500)) {
                    return;
                }
                showProgressDialog(R.string.verify_resend);
                sendVerifyCode();
                break;
            case R.id.rightLayout:
                // 点击反馈界面
                TucaoActivity.start(this);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogUtils.log(TAG, "i: " + codeIndex);
        // While no box is filled, keys pass through unhandled.
        if (codeIndex == 0) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Delete steps back one box. From codeIndex 4 it moves to 3, then enables, focuses and
            // clears box 3; 3 is not below 3, so no later box is disabled. From 2, box 1 is
            // cleared and box 2 is disabled. Returning true consumes the key.
            codeIndex = codeIndex - 1;
            codeInputs[codeIndex].setEnabled(true);
            codeInputs[codeIndex].requestFocus();
            codeInputs[codeIndex].setText("");
            verifyButton.setEnabled(false);
            if (codeIndex < 3) {
                codeInputs[codeIndex + 1].setEnabled(false);
            }
            return true;
        }
        return false;
    }

    private void toggleVerifyMode() {
        // verifyMode and usingPhone always change together, so the code mode and the timer and
        // availability lookups stay in step.
        if (verifyMode == 1) {
            verifyMode = 2;
            usingPhone = false;
        } else {
            verifyMode = 1;
            usingPhone = true;
        }
    }

    private void updateChangeTypeButton() {
        // The button is hidden unless both a phone number and an email are present.
        if (!contactValid) {
            changeVerifyTypeButton.setVisibility(View.GONE);
        } else {
            changeVerifyTypeButton.setVisibility(View.VISIBLE);
            if (verifyMode == 1) {
                // The label uses the email resource in phone mode and the phone resource
                // otherwise.
                changeVerifyTypeButton.setText(getResources().getString(R.string.change_device_change_verify_mode_email));
            } else {
                changeVerifyTypeButton.setText(getResources().getString(R.string.change_device_change_verify_mode_phone));
            }
        }
    }


    private String getInputCode() {
        String code = "";
        for (int i = 0; i < codeInputs.length; i++) {
            // Empty boxes add nothing, so two filled boxes produce a two-character code.
            code = code + codeInputs[i].getText().toString();
        }
        return code;
    }

    private String getTargetAccount() {
        String targetName;
        if (usingPhone) {
            // A phone target is the country code, one space, then the number.
            targetName = countryCode + " " + phoneNumber;
        } else {
            targetName = email;
        }
        return targetName;
    }

    private void cancelTimers() {
        // Timers are cancelled only when the activity is finishing; otherwise they keep running.
        if (isFinishing()) {
            LogUtils.log(TAG, "mPhoneTimeCount cancel");
            if (phoneTimer != null) {
                phoneTimer.cancel();
            }
            if (null != emailTimer) {
                emailTimer.cancel();
            }
        }
    }

    private ResendTimer getCurrentTimer() {
        if (usingPhone) {
            if (phoneTimer == null) {
                // The timer runs for 61050 ms with ticks every 1000 ms. It is created once per
                // mode, and later sends reuse the same object.
                phoneTimer = new ResendTimer(61050, 1000, usingPhone);
            }
            return phoneTimer;
        } else {
            if (emailTimer == null) {
                emailTimer = new ResendTimer(61050, 1000, usingPhone);
            }
            return emailTimer;
        }
    }

    private boolean isCodeAvailable() {
        if (usingPhone) {
            return phoneCodeAvailable;
        } else {
            return emailCodeAvailable;
        }
    }

    private int getCurrentCountdown() {
        if (usingPhone) {
            return phoneCountdown;
        } else {
            return emailCountdown;
        }
    }


    /**
     * Countdown tied to one mode when it is created. Each tick stores that mode's remaining
     * seconds, and the button is updated only while that mode is current.
     */
    class ResendTimer extends CountDownTimer {

        private boolean isPhone = false;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
         * @param isPhone           是否为手机验证的倒计时
         */
        public ResendTimer(long millisInFuture, long countDownInterval, boolean isPhone) {
            super(millisInFuture, countDownInterval);
            this.isPhone = isPhone;
        }

        @Override
        public void onFinish() {
            setCodeAvailable(isPhone, true);
            // Availability is restored even when the other mode is on screen, and the button picks
            // it up at the next refresh.
            if (isPhone == usingPhone) {
                updateResendButton(true, 0);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast applies before the division, and then one second is subtracted. So 61050 ms
            // gives 61 - 1 = 60, and 1999 ms gives 0.
            int time = (int) millisUntilFinished / 1000 - 1;
            LogUtils.log(TAG, "onTick millisUntilFinished :" + millisUntilFinished);
            LogUtils.log(TAG, "onTick time :" + time);
            setCountdown(isPhone, time);
            if (isPhone == usingPhone) {
                // At zero or below, the button already looks enabled, although the availability
                // flag stays false until onFinish.
                if (time <= 0) {
                    updateResendButton(true, time);
                } else {
                    updateResendButton(false, time);
                }
            }
        }
    }
}
