/*
 * Collects a phone number and requests an SMS code for it. The start button checks the number with
 * EmailUtils.isPhoneNumber, hides the keyboard, shows a progress dialog and calls a lazily created
 * SmsPresenter. On send success the dialog is dismissed and LoginSmsVerifyActivity is launched; on
 * failure only the dialog is dismissed. The verify callbacks do nothing here.
 */
package com.nordevan.pellaro.fragment.register;

import android.view.View;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.activity.huiyitong.LoginSmsVerifyActivity;
import com.nordevan.pellaro.presenter.sms.SmsPresenter;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ClearEditText;

public class WhisperRegisterFragment extends BaseRegisterFragment {

    private ClearEditText phoneEditText;
    private TextView startButton;
    private SmsPresenter smsPresenter;

    @Override public void initData() {
        super.initData();
    }

    @Override public void initView() {
        super.initView();
        addContentView(R.layout.fragment_whisper_register);

        phoneEditText = findView(R.id.cet_phone);
        startButton = findView(R.id.but_start);

        // The listener is attached here because startButton is only bound in this method.
        initStartButtonListener();
    }

    @Override public void initListeners() {
        super.initListeners();
    }

    private void initStartButtonListener(){
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVeriCode();
            }
        });
    }

    private String getPhoneNumber(){
        // Returns null before initView has bound the field, otherwise the trimmed text.
        if(phoneEditText == null){
            LogUtils.error(tag, "getPhoneNum mPhoneEditText is null>error!");
            return null;
        }
        return phoneEditText.getText().toString().trim();
    }

    private void sendVeriCode(){
        String phoneNum = getPhoneNumber();
        LogUtils.info(tag, "sendVeriCode phoneNum=" + phoneNum);
        // An invalid number only shows a toast; no request or analytics event is sent.
        if (!EmailUtils.isPhoneNumber(phoneNum)) {
            ToastUtils.show(R.string.phone_number_error_tip);
            return;
        }
        ((BaseActivity)getActivity()).hideSoftKeyBoard();
        showProgressDialogIfAlive("");
        getSmsPresenter().sendSms(getActivity(), phoneNum);

        AnalyticsUtils.logEvent("cBindPhone");
    }

    private SmsPresenter getSmsPresenter(){
        if(smsPresenter == null){
            SmsPresenter.SmsCallback smsCallback = new SmsPresenter.SmsCallback() {
                @Override public void onSendSuccess() {
                    LogUtils.info(tag, "sendSmsSuccess");
                    dismissProgressDialog();
                    // The number is read from the field again when the callback fires, so edits
                    // made while waiting change what is passed; "86" is fixed regardless of the
                    // number entered.
                    LoginSmsVerifyActivity.launch(getActivity(), 0, getPhoneNumber(), "86", getPhoneNumber());

                }

                @Override public void onVerifySuccess() {

                }

                @Override public void onVerifyFailed() {

                }

                @Override public void onSendFailed() {
                    dismissProgressDialog();
                }
            };
            // Built once and kept, so repeated taps reuse the same presenter and callback.
            smsPresenter = new SmsPresenter(smsCallback);
        }
        return smsPresenter;
    }
}
