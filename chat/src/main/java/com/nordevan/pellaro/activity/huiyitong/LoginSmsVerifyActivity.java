/*
 * Lets a user enter a four-digit SMS code and, once the code checks out, logs in and moves on to
 * the main or share screen. launch packs the phone number, country code, number type and display
 * number into extras, and readIntentExtras reads them back in onCreate. The four input boxes
 * unlock one at a time: afterTextChanged moves focusIndex forward and onKey moves it back on
 * delete. SmsPresenter callbacks handle resending and verifying. A successful verify hands off to
 * LoginPresenter, whose success callbacks save the user and call gotoNextPage.
 */
package com.nordevan.pellaro.activity.huiyitong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.TranspontActivity;
import com.nordevan.pellaro.activity.login.VerifyChangeMachineActivity;
import com.nordevan.pellaro.activity.register.RegisterSetNickNameActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.manager.ActivityStack;
import com.nordevan.pellaro.manager.UserManager;
import com.nordevan.pellaro.model.register.LoginVerifyData;
import com.nordevan.pellaro.presenter.login.LoginPresenter;
import com.nordevan.pellaro.presenter.sms.SmsPresenter;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.EncryptUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.EventParams;

import org.apache.commons.lang3.StringUtils;

/**
 * 短信验证码验证页
 */
public class LoginSmsVerifyActivity extends BaseActivity implements TextWatcher, View.OnKeyListener {

    /**
     * Bundle keys written by launch and read by readIntentExtras; the two must match.
     */
    private static final String COUNTRY_CODE = "country_code";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String BY_NUMBER_TYPE = "by_number_type";
    private static final String PHONE_NUM_SHOW = "phone_num_show";
    private String countryCode;
    private String phoneNumber;
    private int numberType;
    private String phoneNumShow;                // 需要展示的号码

    private TextView phoneNumberText;  //验证文本
    private EditText codeInput1;    //验证码输入框1
    private EditText codeInput2;    //验证码输入框2
    private EditText codeInput3;    //验证码输入框3
    private EditText codeInput4;    //验证码输入框4
    private TextView verifyButton;   //完成验证按钮
    private TextView resendButton;   //重新发送验证码
    /**
     * Holds the same four boxes in display order, so loops and focusIndex can address them by
     * position.
     */
    private EditText[] codeInputs = new EditText[4];

    private CountdownTimer resendTimer;
    /**
     * Position of the box that is currently enabled: 0 to 3 while typing, and 4 once all four hold
     * a digit.
     */
    private int focusIndex = 0;
    private SmsPresenter verifyCodePresenter;  // 验证码验证认证流程的逻辑实现
    private LoginPresenter loginPresenter;

    // 定义成员内部类，处理倒计时器
    class CountdownTimer extends CountDownTimer{

        public CountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // 当倒计时结束的时候调用的方法，可以做一些其他的事情
            resendButton.setText(getString(R.string.resend_button));
            // Resend only becomes clickable again here, after the countdown ends.
            resendButton.setClickable(true);

        }

        /**
         * Each tick also keeps resend unclickable, so the button stays locked for the whole
         * countdown.
         */
        @Override
        public void onTick(long l) {
            // 倒计时过程中每隔固定的时间所调用的方法
            resendButton.setClickable(false);
            //将ms转换为秒(floor向下取整)
            int ml = (int)l / 1000;
            LogUtils.log(TAG, "onTick millisUntilFinished :" + l);
            LogUtils.log(TAG, "onTick time :" + (ml-1));
            // With the 61050 ms timer, the first tick sees about 61050 ms, which gives ml 61 and a
            // label of 60; the last tick, at about 1050 ms, shows 0.
            resendButton.setText(getString(R.string.verify_resend_code)+"("+(ml-1)+")");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they don't update the buttons of a destroyed activity.
        cancelTimer();
    }

    /**
     * Starts the countdown on entry, so resend stays locked for about the first minute on this
     * page.
     */
    private void startVerification(){
        readIntentExtras();
        showPhoneNumber();
        // 开启发送验证码的一分钟倒计时
        resendTimer.start();
    }

    /**
     * 根据错误码按 key 值提示
     */
    private  void showToast(int errorCode){
        // Reports an analytics event under getToastKey with the error code; nothing is shown on
        // screen.
        AnalyticsUtils.report(getToastKey(),EventParams.of(errorCode));
    }

    /**
     * 启动页
     */
    public static void launch(Context context, int numberType, String phoneNumber, String choosedCountryCode, String showNumber){
        // Only extras are set here; readIntentExtras later reads the same keys.
        Bundle bundle = new Bundle();
        bundle.putInt(BY_NUMBER_TYPE, numberType);
        bundle.putString(PHONE_NUMBER, phoneNumber);
        bundle.putString(COUNTRY_CODE, choosedCountryCode);
        bundle.putString(PHONE_NUM_SHOW, showNumber);
        ActivityUtils.startActivityWithBundle(context, LoginSmsVerifyActivity.class, bundle);
    }

    /**
     * 获取上级页面传递过来的参数
     */
    private void readIntentExtras(){
        Bundle bundle = getIntent().getExtras();
        // Without extras the string fields stay null and numberType stays 0, and verifySms then
        // stops at its empty-number check.
        if(bundle!=null){
            countryCode = bundle.getString(COUNTRY_CODE);
            phoneNumber = bundle.getString(PHONE_NUMBER);
            phoneNumShow = bundle.getString(PHONE_NUM_SHOW);
            numberType = bundle.getInt(BY_NUMBER_TYPE);
        }
    }

    /**
     * 获取验证码逻辑
     */
    private SmsPresenter getVerifyCodePresenter(){
        // Created once and reused, so every send and verify goes through the same callback object.
        if (verifyCodePresenter == null) {
            SmsPresenter.SmsCallback callback = new SmsPresenter.SmsCallback() {
                @Override
                public void onSendSuccess() {
                    // A successful resend restarts the full countdown, which locks resend again.
                    dismissProgressDialog();
                    // 重新开启一分钟倒计时
                    resendTimer.start();
                }

                @Override
                public void onSendFailed() {
                    // 验证失败
                    dismissProgressDialog();
                }

                // Logs in with type 2, the phone number and the password from buildPassword; the
                // same derived value is later stored on the saved user.
                @Override
                public void onVerifySuccess() {
                    // 验证成功
                    LogUtils.log(TAG, "verifyCodeSuccess");
                    // 通过验证码验证账号，登陆流程
                    getLoginPresenter().login(LoginSmsVerifyActivity.this, 2, phoneNumber, buildPassword(), null,false);
                }

                @Override
                public void onVerifyFailed() {
                    // Error code 0 is the only code this page reports.
                    showToast(0);
                }
            };
            verifyCodePresenter = new SmsPresenter(callback);
        }
        return verifyCodePresenter;
    }

    /**
     * 生成客户端密码
     */
    private String buildPassword(){
        // Digests the phone number joined with a fixed suffix and keeps the first 8 characters, so
        // the same number always yields the same password; the digest must be at least 8
        // characters long or substring throws.
        return EncryptUtils.digest(phoneNumber+ "PASSWORD_SALT_PLACEHOLDER").substring(0, 8);
    }

    private void gotoNextPage(){
        // Closes the nickname page if it is still on the stack before moving on.
        ActivityStack.getInstance().finishActivity(RegisterSetNickNameActivity.class);
        String action = getIntent().getAction();
        // A page opened by a share intent goes on to the forward screen instead of the main
        // screen.
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            //处理分享事件
            dismissProgressDialog();
            LogUtils.log(TAG, "gotoMainActivity:ACTION_SEND || ACTION_SEND_MULTIPLE !");
            ActivityUtils.startActivity(this, TranspontActivity.class);
        } else {
            dismissProgressDialog();
            ActivityUtils.switchToActivity(this, MainActivity.class);
        }
        // finish() does not return early, so the login state and onLogin below still run.
        finish();
        SessionConfig.setLoginState(this, true);
        UserManager.onLogin();
    }

    /**
     * 设置需要展示的号码
     */
    private void showPhoneNumber(){
        // An empty or null display number leaves the text as the layout set it.
        if(StringUtils.isEmpty(phoneNumShow)){
            LogUtils.log(TAG, "setNumber phoneNum error");
            return;
        }
        phoneNumberText.setText(phoneNumShow);
    }

    /**
     * 初次加载页面
     */
    private void initViews(){
        // 加载页面
        setContentView(R.layout.page_sms_verify);
        setMidText(R.string.verify);
        phoneNumberText = findViewById(R.id.verify_phone_number);
        codeInput1 = findViewById(R.id.edit_1);
        codeInput2 = findViewById(R.id.edit_2);
        codeInput3 = findViewById(R.id.edit_3);
        codeInput4 = findViewById(R.id.edit_4);
        verifyButton = findViewById(R.id.btn_verify);
        resendButton = findViewById(R.id.btn_resend);
        // Runs a little over 61 seconds with 1 s ticks, so the label counts from 60 down to 0.
        resendTimer = new CountdownTimer(61050L, 1000L);
        // 添加监听事件
        verifyButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        codeInputs[0] = codeInput1;
        codeInputs[1] = codeInput2;
        codeInputs[2] = codeInput3;
        codeInputs[3] = codeInput4;
        // Every box shares this activity as its text watcher and key listener, so focusIndex is
        // the only record of which box is active.
        for (int i = 0; i < codeInputs.length; i++) {
            codeInputs[i].addTextChangedListener(this);
            codeInputs[i].setOnKeyListener(this);
        }
         // 除第一个外的输入框先禁用
        codeInputs[1].setEnabled(false);
        codeInputs[2].setEnabled(false);
        codeInputs[3].setEnabled(false);
    }

    /**
     * 校验验证码
     */
    private void verifySms(){
        LogUtils.log(TAG, "verifySms");
        hideSoftKeyBoard();
        // A missing phone number stops here silently and is only logged.
        if(StringUtils.isEmpty(phoneNumber)){
            LogUtils.log(TAG, "verifySms mPhoneNumber error");
            return;
        }
        String verifyString = getInputCode();
        // The four boxes together must hold exactly 4 characters; with one box empty, for example,
        // the length is 3 and an error toast appears.
        if (verifyString.length() != 4) {
            toast(getString(R.string.verify_code_error));
            return;
        }
        getVerifyCodePresenter().verifyCode(this, phoneNumber, verifyString);
    }

    /**
     * 获取用户输入的验证码
     */
    private String getInputCode(){
        String inputString = "";
        for (int i = 0; i < codeInputs.length; i++) {
            // Empty boxes add nothing, so a gap shortens the code rather than leaving a space.
            inputString += codeInputs[i].getText().toString();
        }
        return inputString;
    }

    /**
     * 关闭定时器
     */
    private void cancelTimer() {
        if (null != resendTimer) {
            LogUtils.log(TAG, "mTime cancel");
            resendTimer.cancel();
        }
    }

    /**
     * 获取Toast提示信息 Key
     */
    private String getToastKey(){
        // Fixed analytics key used by showToast.
        return "aVerify1";
    }

    /**
     * 获取登陆逻辑
     */
    private LoginPresenter getLoginPresenter(){
        // Built once on the first login attempt and reused after that.
        if (loginPresenter == null) {
            loginPresenter = new LoginPresenter(new LoginPresenter.LoginCallback() {
                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                }

                @Override
                public void onRestoreRequired(Context context, BaseEntity<Self> responseBody) {
                    // Moves on without saving a user object, unlike the two success callbacks.
                    gotoNextPage();
                }

                @Override
                public void onLoginError() {
                    dismissProgressDialog();
                }

                @Override
                public void onVerifyRequired(LoginVerifyData mVerifyData) {
                    dismissProgressDialog();
                    // Further device verification happens on another page; this page stays open.
                    VerifyChangeMachineActivity.startVerify(LoginSmsVerifyActivity.this, mVerifyData);
                }

                @Override
                public void onLoginSuccess(int errorCode, String errorMsg, Self self) {
                    // A null user does nothing, so the page stays open.
                    if (self != null) {
                        // Stores the same derived password that was used to log in.
                        self.setPassword(buildPassword());
                        SessionConfig.saveSelf(self);
                        gotoNextPage();
                    }
                }

                @Override
                public void onLoginResult(int errorCode, String errorMsg, Self self) {
                    // Handled the same way as onLoginSuccess.
                    if (self != null) {
                        self.setPassword(buildPassword());
                        SessionConfig.saveSelf(self);
                        gotoNextPage();
                    }
                }
            });
        }
        return loginPresenter;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        LogUtils.log(TAG, "afterTextChanged" + editable.length());
        LogUtils.log(TAG, "i: " + focusIndex);
        // 长度等于1切换焦点到下一个
        if (editable.length() == 1) {
            // 获得焦点的编号
            focusIndex++;
            // After the fourth digit focusIndex is 4, past the array's end, so nothing is unlocked
            // and the last box stays enabled.
            if (focusIndex == 4) {
                return;
            }
            // For example, typing into box 0 makes focusIndex 1, enables and focuses box 1, then
            // disables box 0, so only one box is editable at a time.
            codeInputs[focusIndex].setEnabled(true);
            codeInputs[focusIndex].requestFocus();
            codeInputs[focusIndex - 1].setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatches on view id; both buttons registered this activity as their listener in
        // initViews.
        int id = v.getId();
        if (id == R.id.btn_resend) { // 重新发送验证码
            hideSoftKeyBoard();
            showProgressDialog(R.string.verify_resend);
            // Resend uses the same presenter, whose onSendSuccess restarts the countdown.
            getVerifyCodePresenter().sendSms(this, phoneNumber);

        } else if (id == R.id.btn_verify) { // 验证码点击校验
            verifySms();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the timer must exist before startVerification uses them.
        initViews();
        startVerification();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogUtils.log(TAG, "i: " + focusIndex);
        // At focusIndex 0 the key falls through to normal handling.
        if (focusIndex != 0 && keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) { // 控制删除键焦点的正确获取顺序
            focusIndex--;
            codeInputs[focusIndex].setEnabled(true);
            codeInputs[focusIndex].requestFocus();
            // Clearing a box gives length 0, so afterTextChanged does not move focusIndex forward
            // again.
            codeInputs[focusIndex].setText("");
            // For example, with boxes 0 and 1 filled (focusIndex 2), delete makes it 1, clears box
            // 1 and disables box 2; starting from 4, box 3 is cleared and there is no later box to
            // disable.
            if (focusIndex < 3) {
                codeInputs[focusIndex + 1].setEnabled(false);
            }
            // Consuming the event stops the box's own delete handling from also running.
            return true;
        }
        return false;
    }
}
