/*
 * Runs the SMS code step of registration or verification: four one-character boxes are filled left
 * to right, the verify button sends the joined code through a RegisterPresenter, and the resend
 * button stays locked while a countdown runs. onCreate calls initViews before initVerify, because
 * initVerify starts the timer and fills the phone view that initViews creates. The presenter
 * callback ends the flow: a payload with a token (and a type other than 2) opens account setup;
 * any other payload sets bit 2 of the register step, stores the number and posts an
 * AccountVerifyEvent, and the page then finishes. focusIndex is shared between afterTextChanged
 * and onKey to choose which box is enabled.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.AccountVerifyEvent;
import com.nordevan.pellaro.presenter.RegisterPresenter;
import com.nordevan.pellaro.retorfit.entity.VerifyPayload;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.ypy.eventbus.EventBus;

import org.apache.commons.lang3.StringUtils;

public class SmsVerifyActivity extends BaseActivity implements TextWatcher, View.OnKeyListener{

    private String phoneNumber;
    private String displayPhoneNumber;
    private String countryCode;
    private TextView phoneNumberView;
    private EditText codeEdit1;
    private EditText codeEdit2;
    private EditText codeEdit3;
    private EditText codeEdit4;
    private TextView verifyButton;
    private TextView resendButton;
    /**
     * The four boxes in input order; at any moment only the box at focusIndex (or the last box
     * once all are filled) is enabled, so digits can only be entered left to right.
     */
    private EditText[] codeEditTexts = new EditText[4];
    private ResendCountDownTimer resendTimer;
    private int numberType;
    /**
     * Number of boxes filled so far, from 0 to 4: afterTextChanged raises it and onKey lowers it
     * on delete.
     */
    private int focusIndex = 0;
    private RegisterPresenter verifyPresenter;
    private boolean numberTypeIsZero = false;

    /**
     * 初始化验证页面
     */
    private void initVerify() {
        readIntentExtras();
        initPresenter();
        showPhoneNumber();
        // The countdown starts as soon as the page opens, so resend stays locked for about a
        // minute after the first code was sent.
        resendTimer.start();
    }

    /**
     * Passes resId as the result to AnalyticsUtils.onEvent under the tag from getVerifyTag;
     * nothing is shown on screen.
     */
    private void showToastRes(int resId) {
        String tag = getVerifyTag();
        AnalyticsUtils.onEvent(tag, EventParams.ofResult(resId));
    }

    /**
     * @param phoneNum        手机号
     * @param byNumberType    注册类型
     * @param countryCode     国家代号
     * @param displayPhoneNum 展示的电话号
     */
    public static void launch(Context context, int byNumberType, String phoneNum,
                              String countryCode, String displayPhoneNum) {
        // These keys must match the ones read back in readIntentExtras.
        Bundle b = new Bundle();
        b.putInt("by_number_type", byNumberType);
        b.putString("phone_number", phoneNum);
        b.putString("country_code", countryCode);
        b.putString("phone_num_show", displayPhoneNum);
        ActivityUtils.startActivity(context, SmsVerifyActivity.class, b);
    }

    //根据tag记录
    private void showTagToast(String tag, int resId) {
        AnalyticsUtils.onEvent(tag, EventParams.ofResult(resId));
    }

    /**
     * 读取上一个页面传来的值
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            countryCode = bundle.getString("country_code");
            phoneNumber = bundle.getString("phone_number");
            displayPhoneNumber = bundle.getString("phone_num_show");
            // Bundle.getInt yields 0 when the key is absent, so a missing type is treated as type
            // 0.
            numberType = bundle.getInt("by_number_type");
            if (numberType == 0) {
                numberTypeIsZero = true;
            }
        }
    }

    /**
     * 初始化presenter
     */
    private void initPresenter() {
        // The presenter reports both resend and verify outcomes through this one callback, so
        // resend and verify share it.
        RegisterPresenter.PresenterCallback callback = new RegisterPresenter.PresenterCallback() {
            @Override
            public void onSendSuccess() {
                dismissProgressDialog();
                // A successful resend restarts the countdown, which locks the resend button again.
                resendTimer.start();
                showTagToast("aResend1", 1);
            }

            @Override
            public void onSendFailed() {
                dismissProgressDialog();
                showTagToast("aResend1", 0);
            }

            @Override
            public void onCancel() {
                showToastRes(0);
            }

            @Override
            public void onPayloadReceived(VerifyPayload verifyPayload) {

                // A null payload is only logged; the page stays open so the user can try again.
                if (verifyPayload == null) {
                    LogUtils.error(TAG, "verifyCodeSuccess verifyPayload->error");
                    return;
                }
                String validataToken = verifyPayload.getValidataToken();
                showToastRes(1);
                // Type 2, or an empty token for any type, takes the else branch and marks the
                // account as verified in place instead of opening account setup.
                if ((numberType != 2) && !StringUtils.isEmpty(validataToken)) {
                    SetUpAccountActivity.start(SmsVerifyActivity.this, numberType, phoneNumber,
                            countryCode, validataToken);
                } else {
                    int registerStape = SessionConfig.getRegisterStep(SmsVerifyActivity.this);
                    // OR keeps the steps already recorded: a stored step of 1 becomes 3, and a
                    // stored 3 stays 3.
                    registerStape = registerStape | 2;
                    SessionConfig.setRegisterStep(SmsVerifyActivity.this, registerStape);
                    SessionConfig.setVerifiedAccount(SmsVerifyActivity.this, phoneNumber);
                    EventBus.getDefault().post(new AccountVerifyEvent(phoneNumber, 2, 1));
                }
                // Reached on both branches, so a valid payload always closes this page.
                finish();
            }
        };
        verifyPresenter = new RegisterPresenter(callback);
    }

    /**
     * 显示手机号
     */
    private void showPhoneNumber() {

        if (StringUtils.isEmpty(displayPhoneNumber)) {
            LogUtils.debug(TAG, "setNumber phoneNum error");
            return;
        }
        phoneNumberView.setText(displayPhoneNumber);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        setContentView(R.layout.page_sms_verify);
        setMidText(R.string.verify);
        phoneNumberView = (TextView) findViewById(R.id.verify_phone_number);
        codeEdit1 = (EditText) findViewById(R.id.edit_1);
        codeEdit2 = (EditText) findViewById(R.id.edit_2);
        codeEdit3 = (EditText) findViewById(R.id.edit_3);
        codeEdit4 = (EditText) findViewById(R.id.edit_4);
        verifyButton = (TextView) findViewById(R.id.btn_verify);
        resendButton = (TextView) findViewById(R.id.btn_resend);
        // 61050 ms at 1000 ms steps; onTick subtracts one second, so the first tick near 61050 ms
        // shows 60 and a tick near 1050 ms shows 0.
        resendTimer = new ResendCountDownTimer(61050L, 1000L);
        verifyButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        codeEditTexts[0] = codeEdit1;
        codeEditTexts[1] = codeEdit2;
        codeEditTexts[2] = codeEdit3;
        codeEditTexts[3] = codeEdit4;
        //监听验证码移动事件
        for (int i = 0; i < codeEditTexts.length; i++) {
            codeEditTexts[i].addTextChangedListener(this);
            codeEditTexts[i].setOnKeyListener(this);
        }
        // Only the first box accepts input at the start; afterTextChanged unlocks the rest one at
        // a time.
        codeEditTexts[1].setEnabled(false);
        codeEditTexts[2].setEnabled(false);
        codeEditTexts[3].setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_verify:
                verifyCode();
                break;
            case R.id.btn_resend:
                // The dialog is closed again by onSendSuccess or onSendFailed.
                showProgressDialog(R.string.verify_resend);
                verifyPresenter.sendSmsCode(numberType, countryCode, phoneNumber);
                break;
            default:
                break;
        }
    }

    /**
     * 验证验证码
     */
    private void verifyCode() {

        if (StringUtils.isEmpty(phoneNumber)) {
            LogUtils.debug(TAG, "verifySms mPhoneNumber error");
            return;
        }
        String code = getInputCode();
        // Empty boxes add nothing to the joined string, so fewer than four digits gives a shorter
        // string and an error toast instead of a presenter call.
        if (code.length() != 4) {
            toast(getString(R.string.verify_code_error));
            return;
        }
        verifyPresenter.verifyCode(this, code, countryCode, phoneNumber, numberType);
    }

    /**
     * 获取输入的用户验证码
     */
    private String getInputCode() {
        // Joins the boxes in order; with "1", "2", "", "" the result is "12".
        String result = "";
        for (int i = 0; i < codeEditTexts.length; i++) {
            result += codeEditTexts[i].getText().toString();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initVerify();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }

    private void cancelTimer() {
        if (resendTimer != null) {
            // The timer is cancelled only when the activity is finishing.
            if (isFinishing()) {
                LogUtils.debug(TAG, "mTime cancel");
                resendTimer.cancel();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        LogUtils.debug(TAG, "afterTextChanged" + s.toString());
        LogUtils.debug(TAG, "i: " + focusIndex);
        // Only a box that now holds one character moves focus forward; the setText("") in onKey
        // leaves length 0 and so does not advance.
        if (s.length() == 1) {
            focusIndex++;

            // After the fourth digit there is no next box, so the last box stays enabled and the
            // index stays at 4.
            if (focusIndex == 4) {
                return;
            }
            // Example: a digit typed into box 0 makes focusIndex 1, enables and focuses box 1,
            // then disables box 0.
            codeEditTexts[focusIndex].setEnabled(true);
            codeEditTexts[focusIndex].requestFocus();
            codeEditTexts[focusIndex - 1].setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    class ResendCountDownTimer extends CountDownTimer {


        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resendButton.setText(getString(R.string.resend_button));
            resendButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            resendButton.setClickable(false);
            // The cast binds before the division; 30500 ms left gives 30 - 1 = 29 on the button.
            int time = ((int) millisUntilFinished / 1000) - 1;
            LogUtils.debug(TAG, "onTick millisUntilFinished :" + millisUntilFinished);
            LogUtils.debug(TAG, "onTick time :" + time);
            resendButton.setText(getString(R.string.verify_resend_code) + "(" + time + ")");
        }
    }

    /**
     * 获取当前界面tag
     */
    private String getVerifyTag() {
        return "aVerify1";
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        LogUtils.debug(TAG, "i: " + focusIndex);
        // With nothing filled there is no box to step back to, so false lets the first box handle
        // the key itself.
        if (focusIndex == 0) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                // Only the key-down half of a delete press moves back, so one press steps back one
                // box; the key-up falls through and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    // Example: with focusIndex 2, delete makes it 1, enables, focuses and clears
                    // box 1, then disables box 2.
                    focusIndex--;
                    codeEditTexts[focusIndex].setEnabled(true);
                    codeEditTexts[focusIndex].requestFocus();
                    codeEditTexts[focusIndex].setText("");
                    // Coming back from 4 there is no box after index 3 to disable, so this guard
                    // keeps the index inside the array.
                    if (focusIndex < 3) {
                        codeEditTexts[focusIndex + 1].setEnabled(false);
                    }
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }
}
