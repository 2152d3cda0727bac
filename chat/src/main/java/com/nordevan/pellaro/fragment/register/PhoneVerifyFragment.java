/*
 * Runs the phone-verification step of registration: the user picks a country code, asks for an SMS
 * code, types it, and a successful check passes the verify token to the register presenter along
 * with the phone number and password read from the bundle. The skip button calls the same
 * registration with an empty token. VerifyCodePresenter callbacks hide the shared progress
 * indicator, log analytics and start a resend countdown. RegisterPresenter callbacks either open
 * the nickname setup screen or show the failure tip. verifyPresenter is only created in initData,
 * so the send and submit clicks depend on it having run first.
 */
package com.nordevan.pellaro.fragment.register;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.country.CountryModel;
import com.nordevan.pellaro.activity.country.CountrySelectActivity;
import com.nordevan.pellaro.activity.register.RegisterSetNickNameActivity;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.event.CountryChangeEvent;
import com.nordevan.pellaro.presenter.VerifyCodePresenter;
import com.nordevan.pellaro.retorfit.entity.Self;
import com.nordevan.pellaro.retorfit.entity.VerifyPayload;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.CountryUtils;
import com.nordevan.pellaro.utils.EventParams;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.ToastUtils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能：手机号码校验
 */
public class PhoneVerifyFragment extends BaseRegisterFragment {

    /**
     * Both this and mPassWord are overwritten in readBundleData by Bundle.getString, which yields
     * null for a missing key, so they can end up null rather than "".
     */
    private String mPhoneNumber = "";
    private String mPassWord = "";
    /**
     * Never assigned here, so both register calls pass its initial value as-is.
     */
    private String registerExtra = "";

    private TextView skipText;
    private TextView sendCodeText;
    private TextView backText;
    private TextView nextText;
    private TextView countryCodeText;
    private EditText codeEditText;
    private TextView phoneNumberText;
    private LinearLayout codeLayout;
    private RelativeLayout countrySelectLayout;
    private ImageView countryFlag;
    /**
     * Created lazily; use getRegisterPresenter rather than this field, which stays null until the
     * first registration attempt.
     */
    private com.nordevan.pellaro.presenter.register.RegisterPresenter registerPresenter;

    private VerifyCodePresenter verifyPresenter;

    /**
     * Built on the first successful send and reused for every later countdown.
     */
    private CodeCountDownTimer codeTimer;


    /**
     * Success callbacks log result "0" and failure callbacks log result "1", under "aVerifySend"
     * for sending and "aVerifyDone" for checking; every callback first hides the progress
     * indicator.
     */
    private void initVerifyPresenter() {
        VerifyCodePresenter.PresenterCallback presenterCallback = new VerifyCodePresenter.PresenterCallback() {
            @Override
            public void onSendCodeSuccess() {
                listener.showProgress(false, "");
                startCountdown();
                AnalyticsUtils.logEvent("aVerifySend", EventParams.result("0"));
            }

            @Override
            public void onSendCodeFailed() {
                listener.showProgress(false, "");
                AnalyticsUtils.logEvent("aVerifySend", EventParams.result("1"));
            }

            @Override
            public void onVerifyCodeSuccess(VerifyPayload verifyPayload) {
                listener.showProgress(false, "");
                // A null payload stops the flow right after the progress is hidden, with no
                // registration and no analytics event.
                if (verifyPayload == null) {
                    LogUtils.warn(tag, "verifyCodeSuccess verifyPayload->error");
                    return;
                }
                AnalyticsUtils.logEvent("aVerifyDone", EventParams.result("0"));
                String verifyToken = verifyPayload.getValidataToken();
                //检测code正确后，进行注册操作。
                listener.showProgress(true, getString(R.string.registering));
                // Registration is chained here, so a correct code goes straight to registration
                // without a further tap; the token from the payload is the only difference from
                // the skip path.
                getRegisterPresenter().registerWithPhone(getContext(), verifyToken,
                        "", mPhoneNumber, getCountryCode(), mPassWord, registerExtra);
            }

            @Override
            public void onVerifyCodeFailed() {
                listener.showProgress(false, "");
                AnalyticsUtils.logEvent("aVerifyDone", EventParams.result("1"));
            }
        };
        verifyPresenter = new VerifyCodePresenter(presenterCallback);
    }

    /**
     * 验证码校验并进行注册
     */
    private void submitVerifyCode() {
        String code = codeEditText.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces is treated as empty and nothing
        // is sent.
        if (StringUtils.isEmpty(code)) {
            ToastUtils.show(getString(R.string.register_verify_empty));
            return;
        }
        listener.showProgress(true, "");
        verifyPresenter.verifyCode(getContext(), code,
                getCountryCode(), mPhoneNumber, 0);
    }

    private String getCountryCode(){
        // The code is parsed back from the displayed text, so whatever showCountry or
        // onEventMainThread last wrote is what the presenters receive.
        return CountryUtils.getCountryCode(countryCodeText);
    }
    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        listener.showProgress(true, "");
        // Same lookup as getCountryCode, so sending and verifying use the same displayed country
        // code.
        verifyPresenter.sendCode(0, CountryUtils.getCountryCode(countryCodeText), mPhoneNumber);
    }

    private void startCountdown() {
        if(codeTimer == null){
            // 61050 ms with 1000 ms ticks: onTick shows whole seconds minus one, so at about 61050
            // ms left it shows 61 - 1 = 60 and counts down from there.
            codeTimer = new CodeCountDownTimer(61050, 1000);
        }
        codeTimer.start();
        // The colour set here is replaced in onFinish when the resend text comes back.
        sendCodeText.setTextColor(getResources().getColor(R.color.register_account_already_tip_color));
    }

    /**
     * Tries the SIM country first, then the default locale's country, and falls back to area
     * number "1" with flag "us" when both lookups return null.
     */
    private void initCountry() {
        CountryModel countryModel = CountryUtils.getSimCountry(getContext());
        if(countryModel != null){
            showCountry(countryModel);
            return;
        }
        String locationCountry = Locale.getDefault().getCountry();
        countryModel = CountryUtils.getCountryByCode(getContext(), locationCountry);
        if(countryModel != null){
            showCountry(countryModel);
            return;
        }
        //默认美国
        countryModel = new CountryModel();
        countryModel.setAreaNumber("1");
        countryModel.setFlag("us");
        showCountry(countryModel);
    }

    private void showCountry(CountryModel countryModel){
        if(countryModel == null){
            return;
        }
        String countryCode = countryModel.getAreaNumber();
        String flag = countryModel.getFlag();
        // An empty area number keeps the previous text, while an empty flag clears the image.
        if (!StringUtils.isEmpty(countryCode)) {
            LogUtils.info(tag, "getCountryCode sim country:" + countryCode);
            countryCodeText.setText("+" + countryCode);
        }
        if (!StringUtils.isEmpty(flag)) {
            int resourceId = CountryUtils.getFlagResId(getContext(), flag);
            countryFlag.setImageResource(resourceId);
        } else {
            countryFlag.setImageDrawable(null);
        }
    }

    private void showPhoneNumber() {
        // With no number in the bundle the field keeps its layout text and only a warning is
        // logged.
        if (StringUtils.isEmpty(mPhoneNumber)) {
            LogUtils.warn(tag, "initPhoneNumber mPhoneNumber->error");
            return;
        }
        phoneNumberText.setText(mPhoneNumber);
    }

    private void cancelCountdown(){
        // Does nothing if no code was ever sent successfully, since the timer is only created
        // then.
        if(codeTimer != null){
            LogUtils.info(tag, "mTime cancel");
            codeTimer.cancel();
        }
    }

    @Override
    public void readBundleData(Bundle bundle) {
        super.readBundleData(bundle);
        // A null bundle keeps the "" defaults.
        if(bundle != null) {
            mPhoneNumber = bundle.getString("register_account");
            mPassWord = bundle.getString("register_password");
        }
    }

    @Override
    public void initView() {
        super.initView();
        addContentView(R.layout.fragment_phone_verify);
        skipText = findView(R.id.skip);
        sendCodeText = findView(R.id.send_code);
        backText = findView(R.id.register_back);
        nextText = findView(R.id.register_next);
        countryCodeText = findView(R.id.iv_country_code);
        countryFlag = findView(R.id.ic_country_image);
        phoneNumberText = findView(R.id.iv_phone_number);
        codeEditText = findView(R.id.iv_code);
        codeLayout = findView(R.id.ll_code);
        countrySelectLayout = findView(R.id.rl_select_country_code);

        countrySelectLayout.setOnClickListener(this);
        backText.setOnClickListener(this);
        skipText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);

        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The grey outline appears only when the field is empty and has lost focus; typing
                // or focusing gives the white outline.
                if (codeEditText.getText().length() <= 0 && !hasFocus) {
                    codeLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_gray_stroke_gray));
                } else {
                    codeLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_white_stroke_gray));
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        initVerifyPresenter();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Both calls write into views looked up in initView, so the fields bound there must
        // already be set.
        initCountry();
        showPhoneNumber();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.skip: //跳过
                AnalyticsUtils.logEvent("cVerifySkip");
                listener.showProgress(true, getString(R.string.registering));
                // Skip registers with an empty verify token, relying on the register presenter to
                // accept an unverified number.
                getRegisterPresenter().registerWithPhone(getContext(), "", "", mPhoneNumber, getCountryCode(), mPassWord, registerExtra);
                return;
            case R.id.register_back: //返回
                // Going back leaves any running countdown alone; it is only cancelled in
                // onDestroy.
                listener.onInit();
                AnalyticsUtils.logEvent("cVerifyBack");
                return;
            case R.id.register_next: //下一步
                submitVerifyCode();
                return;
            case R.id.send_code: //发送验证码
                sendVerifyCode();
                return;
            case R.id.rl_select_country_code:
                CountrySelectActivity.start(getContext());
                AnalyticsUtils.logEvent("cVerifyCode");
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without cancelling, pending ticks would keep updating sendCodeText after the fragment is
        // destroyed.
        cancelCountdown();
    }

    public com.nordevan.pellaro.presenter.register.RegisterPresenter getRegisterPresenter(){
        if(registerPresenter == null){
            registerPresenter = new com.nordevan.pellaro.presenter.register.RegisterPresenter(new com.nordevan.pellaro.presenter.register.RegisterPresenter.RegisterCallback() {
                @Override
                public void onRegisterResult(int isNewUser, Self self, String tips, int status) {
                    listener.showProgress(false, "");
                    String state = "0";
                    // 0 saves the phone and register status 2 and opens the nickname screen; 1
                    // shows the server tip; any other value returns early, so no "aRegister" event
                    // is logged. The self and status arguments are ignored.
                    switch (isNewUser) {
                        case 0://0 【注册流程】：注册成功之后，跳转至首次设置昵称页面。
                            SessionConfig.saveRegisterPhone(getContext(), mPhoneNumber);//Save register phone .
                            SessionConfig.saveRegisterStatus(getContext(), 2);
                            RegisterSetNickNameActivity.start(getContext(), 2, mPassWord, mPhoneNumber, true);
                            break;
                        case 1://1 注册失败，给出提示信息
                            ToastUtils.show(tips);
                            state = "1";
                            break;
                        default:
                            return;
                    }
                    AnalyticsUtils.logEvent("aRegister", EventParams.result(state));
                }

                @Override
                public void onRegisterError() {
                    // An error only hides the progress; the user gets no message and no analytics
                    // event is logged.
                    listener.showProgress(false, "");
                }
            });
        }
        return registerPresenter;
    }


    /**
     * Inner class so the timer can reach sendCodeText and the fragment's resources.
     */
    class CodeCountDownTimer extends CountDownTimer{

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set on every tick; only onFinish makes the button clickable again.
            sendCodeText.setClickable(false);
            // The long is cast to int before dividing, e.g. 30400 ms gives 30 - 1 = 29 before the
            // unit text.
            int second = ((int) millisUntilFinished / 1000) - 1;
            sendCodeText.setText(second + getString(R.string.register_second));
        }

        @Override
        public void onFinish() {
            sendCodeText.setTextColor(getResources().getColor(R.color.add_groups_color));
            sendCodeText.setText(getString(R.string.register_resend));
            sendCodeText.setClickable(true);
        }
    }

    //国家改变
    public void onEventMainThread(CountryChangeEvent event) {
        LogUtils.info(tag, "onEventMainThread EBCountryCode");
        CountryModel countryModel = event.getCountryModel();
        if(countryModel == null){
            return;
        }
        if (!StringUtils.isEmpty(countryModel.getAreaNumber())) {
            LogUtils.info(tag, "onEventMainThread countryCode" + countryModel.getAreaNumber());
            countryCodeText.setText("+" + countryModel.getAreaNumber());
        }
        // The flag is lowercased before the resource lookup, unlike in showCountry.
        String flag = countryModel.getFlag().toLowerCase();
        if (!StringUtils.isEmpty(flag)) {
            int resId = CountryUtils.getFlagResId(getContext(), flag);
            countryFlag.setImageResource(resId);
        } else {
            countryFlag.setImageDrawable(null);
        }
    }
}
