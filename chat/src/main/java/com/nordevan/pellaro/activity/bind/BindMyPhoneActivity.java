/*
 * Screen for binding, replacing or unbinding the user's phone number, built on BaseBindActivity,
 * whose inherited phoneBind, emailBind, userCode and userAccount state it fills from the launch
 * extras. initData reads the extras, builds the two presenters and fills the country and phone
 * views. Those views are found in onInitLayout and must exist before this runs. The bind button
 * validates the number and asks RegisterPresenter to send an SMS code, and a successful send opens
 * SmsVerifyActivity. Unbinding runs through BindEmailPresenter after the base class's verification
 * step, and EventBus events update the bound number or the selected country.
 */
package com.nordevan.pellaro.activity.bind;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.SmsVerifyActivity;
import com.nordevan.pellaro.activity.country.CountryModel;
import com.nordevan.pellaro.activity.country.CountrySelectActivity;
import com.nordevan.pellaro.event.AccountVerifyEvent;
import com.nordevan.pellaro.event.CountryChangeEvent;
import com.nordevan.pellaro.presenter.UserInfoPresenter;
import com.nordevan.pellaro.presenter.RegisterPresenter;
import com.nordevan.pellaro.presenter.BindEmailPresenter;
import com.nordevan.pellaro.retorfit.entity.VerifyPayload;
import com.nordevan.pellaro.utils.AnalyticsUtils;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.CountryUtils;
import com.nordevan.pellaro.utils.EmailUtils;
import com.nordevan.pellaro.utils.ToastUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.ypy.eventbus.EventBus;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/*
* 功能描述: 用户绑定手机号
 */
public class BindMyPhoneActivity extends BaseBindActivity {
    private View bindView;
    private ImageView countryFlag;
    private ClearEditText phoneEdit;
    private TextView countryCodeText;
    private RelativeLayout countrySelectLayout;

    private String userName;
    private String phoneNum;
    /**
     * Starts as the launch extra, and onEventMainThread(CountryChangeEvent) overwrites it with the
     * picked country's area number.
     */
    private String countryCode; //用户传递的countryCode
    private boolean isPending = false;

    private UserInfoPresenter presenter;
    private BindEmailPresenter phoneBindPresenter;
    private RegisterPresenter sendSmsPresenter;
    private TextWatcher textWatcher;

    /**
     * 功能描述: 绑定手机号页面跳转
     */
    public static void launch(Context context, String userCode, String userName
            , String mySrcData, String countryCode, boolean phoneBind
            , boolean emailBind, String userAccount) {
        // The keys here must match those read in readIntentExtras. mySrcData is stored under
        // "src_data" and becomes the current phone number, phoneNum.
        Bundle params = new Bundle();
        params.putString("user_code", userCode);
        params.putString("src_data", mySrcData);
        params.putString("user_name", userName);
        params.putBoolean("phone_bind", phoneBind);
        params.putBoolean("email_bind", emailBind);
        params.putString("country_code", countryCode);
        params.putString("user_account", userAccount);
        ActivityUtils.startActivity(context, BindMyPhoneActivity.class, params);
    }

    /**
     * 功能描述: 显示国家地区
     */
    private void showCountry(CountryModel country) {
        // A null country changes nothing. An empty area number keeps the code text already shown,
        // e.g. area "86" shows "+86".
        if (country == null) {
            return;
        }
        String countryCode = country.getAreaNumber();
        String countryFlag = country.getFlag();
        if (!StringUtils.isEmpty(countryCode)) {
            LogUtils.log(TAG, "getCountryCode sim country:" + countryCode);
            countryCodeText.setText("+" + countryCode);
        }
        if (!StringUtils.isEmpty(countryFlag)) {
            int flag = CountryUtils.getFlagResId(this, countryFlag);
            this.countryFlag.setImageResource(flag);
        } else {
            // With no flag name the old flag image is cleared, so it does not stay next to a
            // different code.
            this.countryFlag.setImageDrawable(null);
        }
    }

    /**
     * 输入框数据变更监听类
     */
    private TextWatcher hasUserAccount() {
        // One watcher is created lazily and reused, so later calls return the same instance that
        // onInitLayout attached.
        if (textWatcher == null) {
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = CountryUtils.formatPhoneInput(s.toString());
                    LogUtils.log(TAG, "onTextChanged str :" + str);
                    // The formatted text is written back only when it differs from what was typed.
                    // Once the field already holds the formatted form, the watcher does not set
                    // the text again.
                    if (!StringUtils.isEmpty(str) && !str.equals(s.toString())) {
                        CountryUtils.applyFormattedText(str, phoneEdit);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
        }
        return textWatcher;
    }

    /**
     * 功能描述: 刷新绑定视图
     */
    private void refreshBindView() {
        setBindingState(phoneBind);
        // A bound number is shown as the centre tip, after CountryUtils.extractPhoneNumber removes
        // its country part. Unbound hides the tip.
        if (phoneBind) {
            setCenterTipVisibility(View.VISIBLE);
            setCenterTipText(CountryUtils.extractPhoneNumber(phoneNum));
        } else {
            setCenterTipVisibility(View.GONE);
        }
        // The bind state and tip are set first, then updateUnbindEnabled runs with them in place.
        updateUnbindEnabled();
    }

    /**
     * 获取boundle中的参数
     */
    private void readIntentExtras() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Missing keys leave Bundle defaults: null strings and false booleans, which means an
            // unbound phone.
            phoneNum = bundle.getString("src_data");
            phoneBind = bundle.getBoolean("phone_bind");
            userCode = bundle.getString("user_code");
            countryCode = bundle.getString("country_code");
            emailBind = bundle.getBoolean("email_bind");
            userName = bundle.getString("user_name");
            userAccount = bundle.getString("user_account");
        }
    }

    /**
     * 功能描述: 初始化手机号码输入框
     */
    private void initPhoneInput() {
        initDefaultCountry();

        // An empty number is only logged. The field is still filled from whatever
        // extractPhoneNumber returns for it.
        if (StringUtils.isEmpty(phoneNum)) {
            LogUtils.log(TAG, "dealBundleData mPhoneNum error");
        }
        phoneEdit.setText(CountryUtils.extractPhoneNumber(phoneNum));
        // Places the cursor at the end of the pre-filled number, using the same extracted string
        // whose text was just set.
        phoneEdit.setSelection(CountryUtils.extractPhoneNumber(phoneNum).length());
        refreshBindView();
    }

    /**
     * 获取当前国家
     */
    private void initDefaultCountry() {
        // The country comes from the first source that answers: the SIM, then the ISO country of
        // the default Locale, then a fixed default.
        CountryModel country = CountryUtils.getSimCountry(this);
        if (country != null) {
            showCountry(country);
            return;
        }
        country = CountryUtils.getCountryByIso(this, Locale.getDefault().getCountry());
        if (country != null) {
            showCountry(country);
            return;
        }
        //最终没获取到就只能设置默认的去处理了
        country = new CountryModel();
        // The fixed default shows "+1" with the "us" flag.
        country.setAreaNumber("1");
        country.setFlag("us");
        showCountry(country);
    }

    private void initPresenters() {
        BindEmailPresenter.BindEmailCallback presenterCallback = new BindEmailPresenter.BindEmailCallback() {
            @Override
            public void onBindStart() {

            }

            @Override
            public void onBindRequest() {

            }

            @Override
            public void onBindSuccess() {
                dismissProgressDialog();
                // After a successful unbind the phone counts as unbound, so the view is redrawn
                // before the event is posted and the screen closes.
                phoneBind = false;
                refreshBindView();
                checkLastUserLogin();

                // Broadcasts the change with the same numbers the replace button passes to
                // handleBindAction.
                EventBus.getDefault().post(new AccountVerifyEvent(2, 2));
                finish();
            }

            @Override
            public void onBindFailed() {
                dismissProgressDialog();
            }
        };

        phoneBindPresenter = new BindEmailPresenter(presenterCallback);

        RegisterPresenter.PresenterCallback sendSmsCallback = new RegisterPresenter.PresenterCallback() {
            @Override
            public void onSendSuccess() {
                dismissProgressDialog();
                LogUtils.log(TAG, "sendSmsSuccess countryCode" + CountryUtils.readCountryCode(countryCodeText));
                // The country code passed on is read from the displayed code text, not from the
                // countryCode field. The number is read twice, with the true and false flags, for
                // the two phone arguments.
                SmsVerifyActivity.launch(BindMyPhoneActivity.this,
                        2,
                        CountryUtils.readPhoneNumber(true, phoneEdit),
                        CountryUtils.readCountryCode(countryCodeText),
                        CountryUtils.readPhoneNumber(false, phoneEdit));
            }

            @Override
            public void onSendFailed() {
                dismissProgressDialog();
            }

            @Override
            public void onPayloadReceived(VerifyPayload payload) {

            }

            @Override
            public void onCancel() {

            }
        };

        sendSmsPresenter = new RegisterPresenter(sendSmsCallback);
    }

    /**
     * 功能描述: 获取短信验证码
     */
    private void requestCaptcha() {
        // The number is read with the same true flag used for the SMS verify launch. The format is
        // checked before any network call, and an invalid number only shows a toast.
        String phone = CountryUtils.readPhoneNumber(true, phoneEdit);
        if (!EmailUtils.isPhoneNumber(phone)) {
            ToastUtils.show(R.string.phone_number_error_tip);
            return;
        }

        String code = CountryUtils.readCountryCode(countryCodeText);
        LogUtils.log(TAG, "sendCapture  countryCode: " + code);

        // The progress dialog stays up until one of sendSmsCallback's success or failure methods
        // dismisses it.
        showProgressDialog("");
        // Request type 2 matches the type handed to SmsVerifyActivity.launch after a successful
        // send.
        sendSmsPresenter.sendSmsCode(2, code, phone);
        AnalyticsUtils.logEvent("cBindPhone");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setMidText(R.string.person_detail_title_phone);
        setBindButtonText(getString(R.string.bind_button));
        setBindDetails(getString(R.string.bind_details));
    }

    @Override
    protected void onInitLayout() {
        super.onInitLayout();
        // The phone layout is inflated without a parent, so its fill-parent params are set here
        // before addView puts it into the base layout.
        bindView = View.inflate(this, R.layout.bind_phone_layout, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        bindView.setLayoutParams(params);
        countrySelectLayout = bindView.findViewById(R.id.rl_select_country_code);
        countryFlag = bindView.findViewById(R.id.ic_country_image);
        countryCodeText = bindView.findViewById(R.id.iv_country_code);
        phoneEdit = bindView.findViewById(R.id.edit_bind_phone);
        countrySelectLayout.setOnClickListener(this);
        // Formatting starts with the first change. The setText in initPhoneInput therefore also
        // passes through the watcher.
        phoneEdit.addTextChangedListener(hasUserAccount());
        addView(bindView);
    }

    @Override
    protected void initData() {
        super.initData();
        // Order matters: extras supply phoneNum and phoneBind, and the presenters must exist
        // before the user can click, before the views are filled.
        readIntentExtras();
        initPresenters();
        initPhoneInput();
    }

    @Override
    protected void onUnbindVerified() {
        super.onUnbindVerified();
        LogUtils.log(TAG, "unBindVerifyPwdSuccess");
        showProgressDialog("");
        // Runs after the base class reports a verified unbind. onBindSuccess or onBindFailed in
        // presenterCallback dismisses the dialog.
        phoneBindPresenter.unbind();
    }

    @Override
    protected void onReplaceVerified() {
        super.onReplaceVerified();
        LogUtils.log(TAG, "replaceVerifyPwdSuccess");
        // Replacing makes no network call here. The view only switches to the unbound state so a
        // new number can be entered and bound.
        phoneBind = false;
        refreshBindView();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first, then the ids below pick the action here.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.bind_button) {
            requestCaptcha();
        } else if (id == R.id.rl_select_country_code) {
            CountrySelectActivity.start(BindMyPhoneActivity.this);
        } else if (id == R.id.replace_button) {
            // Replace and unbind both go through the base flow with account type 2, the phone, and
            // differ only in the first argument.
            handleBindAction(2, 2);
        } else if (id == R.id.unbind_button) {
            handleBindAction(1, 2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each presenter is released only if it was created. presenter is checked too, although
        // nothing in this class assigns it.
        if (phoneBindPresenter != null) {
            phoneBindPresenter.release();
        }
        if (sendSmsPresenter != null) {
            sendSmsPresenter.release();
        }
        if (presenter != null) {
            presenter.release();
        }

        if (textWatcher != null) {
            textWatcher = null;
        }
    }

    /**
     * 功能描述: 事件总线
     */
    public void onEventMainThread(AccountVerifyEvent accountVerifyEvent) {
        LogUtils.log(TAG, "EBUpdateMyBindStatus");
        // Only phone events, type 2, with action 1 are handled. They carry the newly bound number,
        // which is stored and shown before the screen closes.
        if (accountVerifyEvent.getAccountType() == 2) {
            if (accountVerifyEvent.getAction() == 1) {
                // An event without an account is ignored, so the bound state is not set with an
                // empty number.
                if (StringUtils.isEmpty(accountVerifyEvent.getAccount())) {
                    LogUtils.log(TAG, "EBUpdateMyBindStatus  phonenum ->error");
                    return;
                }
                phoneNum = accountVerifyEvent.getAccount();
                phoneBind = true;
                refreshBindView();
                finish();
            }
        }
    }

    /**
     * 功能描述: 国家或地区选择事件总线
     */
    public void onEventMainThread(CountryChangeEvent countryEvent) {
        LogUtils.log(TAG, "onEventMainThread");
        CountryModel country = countryEvent.getCountry();
        if (country == null) {
            return;
        }
        if (!StringUtils.isEmpty(country.getAreaNumber())) {
            LogUtils.log(TAG, "onEventMainThread countryCode" + countryEvent.getCountryCode());
            countryCodeText.setText("+" + country.getAreaNumber());
            // Keeps the field in step with the text view, although the SMS request reads the code
            // from the text view itself.
            countryCode = country.getAreaNumber();
        }
        // Flag names are lower-cased here before the resource lookup. showCountry passes its flag
        // name unchanged.
        String imageName = country.getFlag().toLowerCase();
        if (!StringUtils.isEmpty(imageName)) {
            int flagId = CountryUtils.getFlagResId(this, imageName);
            countryFlag.setImageResource(flagId);
        } else {
            countryFlag.setImageDrawable(null);
        }
    }
}
