/*
 * Phone-number screen with two modes, chosen by the "is_register" extra: registration, or a
 * password reset. The country code and flag come from the SIM, then the device locale, and
 * otherwise fall back to area code 1 with the "us" flag. A picked country later replaces them
 * through a CountryChangeEvent. Digits are reformatted as they are typed. Either action button
 * asks RegisterPresenter to send an SMS code, with action 0 for registration or 1 for a reset.
 * That action is also kept in pendingAction, so the presenter's success callback can open
 * SmsVerifyActivity with the same action, the area code and the number. initData's order matters:
 * updateUiMode reads isRegister, which only readIntentExtras sets.
 */
package com.nordevan.pellaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.country.CountryModel;
import com.nordevan.pellaro.activity.country.CountrySelectActivity;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.activity.web.BrowserWithVideoActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.CountryChangeEvent;
import com.nordevan.pellaro.presenter.RegisterPresenter;
import com.nordevan.pellaro.retorfit.entity.VerifyPayload;
import com.nordevan.pellaro.retorfit.api.PasswordApi;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.CountryUtils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class RegisterByNumberActivity extends KeyBoardControlActi {
    private RegisterPresenter presenter;
    private EditText mInputPhoneNumberEt;
    private TextView mRegisterTv, mRegisterViaEmailBtn, mResetPasswordButton;
    private boolean isRegister;
    private RelativeLayout mCountryCodeLayout;
    private TextView mCountryCodeTv;
    private ImageView mCountryImageView;
    /**
     * Holds the action of the last SMS request, 0 for register or 1 for reset, and is read back in
     * onSendSuccess; it must be set before sendSmsCode is called.
     */
    private int pendingAction;
    private TextView mSmsForgetViaEmailBt, mLawStatement;
    /**
     * Optional number passed in by startWithPhone; it is null when the activity is opened with
     * start.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPingBarShow = false;
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.page_register_number);
        mCountryCodeLayout = (RelativeLayout) findViewById(R.id.rl_select_country_code);
        mCountryCodeTv = (TextView) findViewById(R.id.iv_country_code);
        mCountryImageView = (ImageView) findViewById(R.id.ic_country_image);
        mInputPhoneNumberEt = (EditText) findViewById(R.id.iv_phone_number);
        mRegisterTv = (TextView) findViewById(R.id.btn_register);
        mRegisterViaEmailBtn = (TextView) findViewById(R.id.btn_register_email);
        mResetPasswordButton = (TextView) findViewById(R.id.btn_reset_password);
        mSmsForgetViaEmailBt = (TextView) findViewById(R.id.btn_reset_by_email);
        mLawStatement = (TextView) findViewById(R.id.id_tv_law_statement);
        mCountryCodeLayout.setOnClickListener(this);
        mLawStatement.setOnClickListener(this);
        mRegisterViaEmailBtn.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);
        mResetPasswordButton.setOnClickListener(this);
        mSmsForgetViaEmailBt.setOnClickListener(this);
        mInputPhoneNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Applying the formatted text fires this watcher again, so it only writes back
                // when formatting actually changes the text. A pass over text that is already
                // formatted, or one that formats to empty, leaves the field alone.
                String str = CountryUtils.formatInput(charSequence.toString());
                LogUtils.log(TAG, "onTextChanged str :" + str);
                if (!StringUtils.isEmpty(str) && !str.equals(charSequence.toString())) {
                    CountryUtils.applyFormattedText(str, mInputPhoneNumberEt);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public static void start(Context ct, boolean isRegister) {
        Bundle bundle = new Bundle();
        // These keys must match the ones read in readIntentExtras; start omits the phone, so the
        // field begins empty.
        bundle.putBoolean("is_register", isRegister);
        ActivityUtils.startWithBundle(ct, RegisterByNumberActivity.class, bundle);
    }

    public static void startWithPhone(Context ct, boolean isRegister, String phoneNumber) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_register", isRegister);
        bundle.putString("phone_number", phoneNumber);
        ActivityUtils.startWithBundle(ct, RegisterByNumberActivity.class, bundle);
    }

    private void showCountry(CountryModel country) {
        // An empty area number keeps the code already shown, while an empty flag clears the image.
        // For example, area "1" with flag "us" shows "+1" and the flag resource found for "us".
        if (country == null) {
            return;
        }
        String str = country.getAreaNumber();
        String flag = country.getFlag();
        if (!StringUtils.isEmpty(str)) {
            LogUtils.log(TAG, "getCountryCode sim country:" + str);
            mCountryCodeTv.setText("+" + str);
        }
        if (!StringUtils.isEmpty(flag)) {
            mCountryImageView.setImageResource(CountryUtils.getFlagResId(this, flag));
        } else {
            mCountryImageView.setImageDrawable(null);
        }
    }

    private void initData() {
        loadDefaultCountry();
        readIntentExtras();
        createPresenter();
        updateUiMode();
    }

    /**
     * 加载默认地区
     */
    private void loadDefaultCountry() {
        // The SIM country is tried first and the locale's country code second; the first non-null
        // result is displayed and ends the search.
        CountryModel country = CountryUtils.getSimCountry(this);
        if (country != null) {
            showCountry(country);
            return;
        }
        country = CountryUtils.getCountryByCode(this, Locale.getDefault().getCountry());
        if (country != null) {
            showCountry(country);
            return;
        }
        // Last resort when neither lookup finds a country: area code 1 with the "us" flag, so the
        // code field is never left blank.
        country = new CountryModel();
        country.setAreaNumber("1");
        country.setFlag("us");
        showCountry(country);
    }

    private void createPresenter() {
        RegisterPresenter.PresenterCallback callback = new RegisterPresenter.PresenterCallback() {
            @Override
            public void onPayloadReceived(VerifyPayload payload) {
            }

            @Override
            public void onSendSuccess() {
                dismissProgressDialog();
                // The number is read from the field at the moment of success, once with
                // getPhoneNumber's flag true and once false. The area code is parsed back out of
                // the displayed code text, so the user can see exactly what is sent.
                SmsVerifyActivity.launch(RegisterByNumberActivity.this, pendingAction,
                        CountryUtils.getPhoneNumber(true, mInputPhoneNumberEt),
                        CountryUtils.getAreaCode(mCountryCodeTv),
                        CountryUtils.getPhoneNumber(false, mInputPhoneNumberEt));
            }

            @Override
            public void onSendFailed() {
                // On failure only the progress dialog closes; this callback shows no message.
                dismissProgressDialog();
            }

            @Override
            public void onCancel() {
            }
        };
        presenter = new RegisterPresenter(callback);

    }

    private void updateUiMode() {
        LogUtils.log(TAG, "isRegister :" + isRegister);
        // Registration mode shows the login link on the right, the register and switch-to-email
        // buttons, and the agreement link. Reset mode instead shows the two reset buttons and a
        // customer-service icon on the right.
        if (isRegister) {
            setRightTvText(R.string.login);
            setRightLayoutVisible(View.VISIBLE);
            setMidText(R.string.register);
            mResetPasswordButton.setVisibility(View.GONE);
            mSmsForgetViaEmailBt.setVisibility(View.GONE);
            mRegisterTv.setVisibility(View.VISIBLE);
            mRegisterViaEmailBtn.setVisibility(View.VISIBLE);
            mLawStatement.setVisibility(View.VISIBLE);
            setAgreementText();
        } else {
            setRightTvText("");
            setMidText(R.string.forget_password);
            mLawStatement.setVisibility(View.GONE);
            mResetPasswordButton.setVisibility(View.VISIBLE);
            mSmsForgetViaEmailBt.setVisibility(View.VISIBLE);
            setRightImageView(R.drawable.icon_customer_service);
            mRegisterTv.setVisibility(View.GONE);
            mRegisterViaEmailBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 读取intent
     */
    private void readIntentExtras() {
        Bundle bundle = this.getIntent().getExtras();
        // With no extras, isRegister stays false, so the screen opens in reset mode.
        if (bundle != null) {
            isRegister = bundle.getBoolean("is_register");
            phoneNumber = bundle.getString("phone_number");
        }
        if (!StringUtils.isEmpty(phoneNumber)) {
            mInputPhoneNumberEt.setText(CountryUtils.formatPhone(phoneNumber));
            // The cursor is placed after the last character of the formatted number, whose length
            // can differ from the raw extra.
            mInputPhoneNumberEt.setSelection(CountryUtils.formatPhone(phoneNumber).length());
        }
    }

    private void setAgreementText() {
        String basic = getResources().getString(R.string.agree_statement)
                + "<font color='blue' size='30'>"
                + getResources().getString(R.string.agree_statement_blue)
                + "</font>\"";
        mLawStatement.setText(Html.fromHtml(basic));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.rl_select_country_code) {
            CountrySelectActivity.start(this);
        } else if (i == R.id.rightLayout) {
            // The right title item means login in registration mode and customer service in reset
            // mode, matching what updateUiMode put there.
            if (isRegister) {
                LoginActivity.start(this);
            } else {
                ContactCustomerServiceActivity.start(this);
                AnalyticsUtils.logEvent("cForgotContact");
            }
        } else if (i == R.id.btn_register_email) {
            RegisterActivity.start(this);
        } else if (i == R.id.btn_register) {
            showProgressDialog(getResources().getString(R.string.registering));
            // pendingAction must be set before the request, because onSendSuccess reads it to tell
            // SmsVerifyActivity which flow it is in. The reset branch below does the same with 1.
            pendingAction = 0;
            presenter.sendSmsCode(0,
                    CountryUtils.getAreaCode(mCountryCodeTv),
                    CountryUtils.getPhoneNumber(true, mInputPhoneNumberEt));
            AnalyticsUtils.logEvent("cReg2");

        } else if (i == R.id.btn_reset_by_email) {
            onForgotByEmail();
        } else if (i == R.id.btn_reset_password) {
            showProgressDialog(getResources().getString(R.string.in_processing));
            pendingAction = 1;
            presenter.sendSmsCode(1,
                    CountryUtils.getAreaCode(mCountryCodeTv),
                    CountryUtils.getPhoneNumber(true, mInputPhoneNumberEt));
        } else if (i == R.id.id_tv_law_statement) {
            Intent intent = BrowserWithVideoActivity.getIntent(this,
                    getResources().getString(R.string.agree_statement_blue),
                    PasswordApi.getAgreementUrl(this));
            startActivity(intent);
        } else if (i == R.id.leftLayout) {
            // Leaving via the left title item opens login with an empty account only in reset
            // mode; in registration mode nothing extra happens here.
            if (!isRegister){
                LoginActivity.startWithAccount(this, "");
            }
        }
    }

    private void onForgotByEmail() {
        String email = SessionConfig.getAccountEmail(this);
        // A null or empty saved email is passed on as "", so ForgetPwdActi always receives a
        // non-null string.
        if (!StringUtils.isEmpty(email)) {
            ForgetPwdActi.start(this, email);
        } else {
            email = "";
            ForgetPwdActi.start(this, email);
        }
        AnalyticsUtils.logEvent("cForgotMail");
    }

    public void onEventMainThread(CountryChangeEvent event) {
        LogUtils.log(TAG, "onEventMainThread");
        CountryModel country = event.getCountry();
        if (country == null) {
            return;
        }
        String str = country.getAreaNumber();

        if (!StringUtils.isEmpty(str)) {
            LogUtils.log(TAG, "onEventMainThread countryCode" + str);
            mCountryCodeTv.setText("+" + country.getAreaNumber());
        }
        // The flag is lowercased before the resource lookup, so "US" and "us" resolve to the same
        // image. Unlike showCountry, this path calls getFlag before the emptiness check.
        String flag = country.getFlag().toLowerCase();
        if (!StringUtils.isEmpty(flag)) {
            int res = CountryUtils.getFlagResId(this, flag);
            mCountryImageView.setImageResource(res);
        } else {
            mCountryImageView.setImageDrawable(null);
        }
    }

}
