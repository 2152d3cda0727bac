/*
 * A four-box SMS verification screen. onCreate reads LoginParams from the extras, builds the
 * views, shows the phone number, starts a 60-second resend countdown and wires the resend button.
 * Only one box is enabled at a time: afterTextChanged moves currentIndex forward as each box gets
 * a character, and onDelKey moves it back and clears the previous box. When all four boxes are
 * filled, the joined code goes to VerifyCodeManager. Its success callback logs in, opens the main
 * page and closes the login pages.
 */
package com.weldefen.vp.verify;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.weldefen.event.CloseLoginPageEvent;
import com.weldefen.data.account.AccountManager;
import com.weldefen.data.entity.LoginParams;

import java.io.Serializable;

public class VerifyCodeActivity extends BaseActivity implements TextWatcher, SecurityEditText.DelKeyEventListener {

    private TextView phoneNumberView;  // 显示电话号码的控件
    private TextView resendCodeView; // 显示重新发送按钮的控件
    private LoginParams loginParams;
    private ResendCountDownTimer resendTimer; // 重新发送计时器
    private VerifyCodeManager verifyCodeManager; // 验证码管理类
    /**
     * Boxes in entry order; in normal flow only codeInputs[currentIndex] is enabled.
     */
    private SecurityEditText[] codeInputs = new SecurityEditText[4];
    /**
     * Number of filled boxes, which is also the index of the box being edited. It ranges from 0 to
     * 4, and 4 means the code has been submitted.
     */
    private int currentIndex = 0;

    /**
     * 显示验证码界面
     *
     * @param context     上下文
     * @param loginParams 登陆参数
     */
    public static void start(Context context, LoginParams loginParams) {
        Bundle bundle = new Bundle();
        // The key must match the one read back in loadLoginParams.
        bundle.putSerializable("login_params", loginParams);
        ActivityUtils.startActivity(context, VerifyCodeActivity.class, bundle);
    }

    /**
     * 加载登录参数
     */
    private void loadLoginParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        Serializable serLoginParams = bundle.getSerializable("login_params");
        // A missing or wrongly typed extra leaves loginParams null, so showPhoneNumber shows
        // nothing and a resend click only logs an error.
        if (serLoginParams != null && serLoginParams instanceof LoginParams) {
            loginParams = (LoginParams) serLoginParams;
        }
    }

    private void initViews() {
        setContentLayoutBg(R.color.white);
        setContentView(R.layout.page_verify_code);
        phoneNumberView = findViewById(R.id.phone_number);
        initCodeInputs();
        resendCodeView = findViewById(R.id.resent_code_tv);
    }

    private void initCodeInputs() {
        SecurityEditText input1 = findViewById(R.id.edit_1);
        input1.requestFocus();
        showSoftKeyBoard(input1);
        SecurityEditText input2 = findViewById(R.id.edit_2);
        SecurityEditText input3 = findViewById(R.id.edit_3);
        SecurityEditText input4 = findViewById(R.id.edit_4);
        codeInputs[0] = input1;
        codeInputs[1] = input2;
        codeInputs[2] = input3;
        codeInputs[3] = input4;
        for (int i = 0; i < codeInputs.length; i++) {
            // The activity is the single TextWatcher for all four boxes, so afterTextChanged
            // cannot tell which box changed and relies on currentIndex instead.
            codeInputs[i].addTextChangedListener(this);
            codeInputs[i].setDelKeyEventListener(this);
        }
        // Boxes two to four start disabled, so typing can only begin in the focused first box.
        codeInputs[1].setEnabled(false);
        codeInputs[2].setEnabled(false);
        codeInputs[3].setEnabled(false);
    }

    private void initContent() {
        showPhoneNumber();
        startResendTimer();
    }

    /**
     * 显示电话号码
     */
    private void showPhoneNumber() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("+86");
        if (loginParams != null) {
            String phoneNumber = loginParams.getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                stringBuilder.append(" ").append(phoneNumber);
                // The text is set only when the number is non-empty; otherwise the view keeps
                // whatever the layout gave it.
                phoneNumberView.setText(stringBuilder);
            }
        }
    }

    /**
     * 开始计时，计时完成后重新发送
     */
    private void startResendTimer() {
        if (resendTimer == null) {
            resendTimer = new ResendCountDownTimer(this, resendCodeView,
                    60000L, 1000L);
        }
        // Sets the label before the first tick; 60000 / 1000 puts "60" into the tip format.
        resendCodeView.setText(String.format(getString(R.string.phone_code_resend_tip), String.valueOf(60000L / 1000L)));
        // Cancelling first resets a countdown that is still running, so each successful resend
        // restarts from the full 60 seconds.
        resendTimer.cancel();
        resendTimer.start();
    }

    /**
     * 取消计时
     */
    private void cancelResendTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
            // onFinish is called right after cancel, so its finish handling runs when the screen
            // is destroyed mid-countdown.
            resendTimer.onFinish();
        }
    }

    private String getVerifyCode() {
        StringBuffer verifyCode = new StringBuffer();
        for (int i = 0; i < codeInputs.length; i++) {
            // Boxes are joined in order; boxes holding 1, 2, 3, 4 give "1234".
            verifyCode.append(codeInputs[i].getText().toString());
        }
        return verifyCode.toString();
    }

    /**
     * 设置重发点击监听
     */
    private void setResendClickListener() {
        resendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginParams == null) {
                    LogUtils.error(TAG, "mResendCodeTextView onClick mLoginParams is null>error!");
                    return;
                }
                getVerifyCodeManager().sendSmsCode(VerifyCodeActivity.this, loginParams.getPhoneNumber());
            }
        });
    }


    /**
     * 取得验证码管理类
     *
     * @return 验证码管理类
     */
    private VerifyCodeManager getVerifyCodeManager() {
        // Created once and reused; every callback acts on this activity.
        if (verifyCodeManager == null) {
            verifyCodeManager = new VerifyCodeManager(new VerifyCodeManager.VerifyCallback() {

                @Override
                public void hideLoading() {
                    dismissProgressDialog();
                }

                @Override
                public void showLoading(String title) {
                    showProgressDialog(title);
                }

                @Override
                public void onSendSmsSuccess() {
                    LogUtils.debug(TAG, "sendSmsSuccess");
                    // 开始计时
                    startResendTimer();

                }

                @Override
                public void onSendSmsFailed(String errorMsg) {
                    LogUtils.debug(TAG, "sendSmsFailed errorMsg=" + errorMsg);
                }

                @Override
                public void onVerifySuccess() {
                    LogUtils.debug(TAG, "sendSmsSuccess");
                    // On each successful verification these four steps run in this order: prepare,
                    // log in, open the main page, close the login pages.
                    getVerifyCodeManager().prepareLogin();
                    getVerifyCodeManager().login(loginParams);
                    getVerifyCodeManager().startMainPage();
                    getVerifyCodeManager().closeLoginPages();
                }

                @Override
                public void onVerifyFailed(String errorMsg) {
                    LogUtils.debug(TAG, "verifyAndRegisterFailed errorMsg=" + errorMsg);

                }
            });
        }
        return verifyCodeManager;
    }

    @Override
    public void onDelKey() {
        // At index 0 nothing happens. Otherwise the previous box is re-enabled, focused and
        // cleared. Example: after two digits currentIndex is 2; DEL makes it 1, clears
        // codeInputs[1] and disables codeInputs[2]. The clear fires afterTextChanged with length
        // 0, which does nothing.
        if (currentIndex != 0) {
            currentIndex--;
            codeInputs[currentIndex].setEnabled(true);
            codeInputs[currentIndex].requestFocus();
            codeInputs[currentIndex].setText("");
            // After all four boxes are filled, currentIndex is 4 and DEL makes it 3, so there is
            // no fifth box to disable.
            if (currentIndex < codeInputs.length - 1) {
                codeInputs[currentIndex + 1].setEnabled(false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only a change that leaves exactly one character advances the index; clearing a box does
        // not. Example: filling box three at index 2 makes it 3, enables and focuses box four and
        // disables box three.
        if (s.length() == 1) {
            currentIndex++;
            // Filling the fourth box brings currentIndex to 4. The keyboard is hidden and the
            // joined code is submitted with the login params and the current account.
            if (currentIndex >= codeInputs.length) {
                hideSoftInputFromWindow(codeInputs[codeInputs.length - 1], this);
                getVerifyCodeManager().verifyAndRegister(this, loginParams, getVerifyCode(), AccountManager.getInstance().getCurrentAccount());
            } else {
                codeInputs[currentIndex].setEnabled(true);
                codeInputs[currentIndex].requestFocus();
                codeInputs[currentIndex - 1].setEnabled(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadLoginParams must run before initContent, because showPhoneNumber reads loginParams.
        // initViews must also run first, because the timer writes to resendCodeView.
        loadLoginParams();
        initViews();
        initContent();
        setResendClickListener();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep updating after the screen is gone.
        cancelResendTimer();
    }

    /**
     * EB监听。
     * <p>关闭登陆界面的监听。</p>
     *
     * @param closeLoginPageEvent 关闭登陆界面监听实例
     */
    public void onEventMainThread(CloseLoginPageEvent closeLoginPageEvent) {
        LogUtils.debug(TAG, "receive EBCloseLoginPage");
        finish();
    }

}
