/*
 * Lets the user log in by phone number. start stores a LoginParams in the extras under
 * "login_params", and onCreate reads it back before building the views and attaching the lazily
 * created LoginPresenter. As the user types, the number is reformatted, and the login button is
 * enabled only while the field holds non-blank text. Tapping the button hides the keyboard and
 * passes the number and the LoginParams to the presenter. The presenter drives the loading dialog
 * and welcome text through LoginView. A CloseLoginPageEvent finishes the page.
 */
package com.weldefen.vp.login;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.BaseActivity;
import com.nordevan.pellaro.utils.ActivityUtils;
import com.nordevan.pellaro.utils.CountryUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.view.ClearEditText;
import com.weldefen.event.CloseLoginPageEvent;
import com.weldefen.data.entity.LoginParams;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 通过手机号登录.
 */
public class PhoneNumberLoginActivity extends BaseActivity {

    private RelativeLayout layoutBack;
    private TextView welcomeText;

    private ClearEditText phoneNumberEdit;
    private Button loginButton;

    private TextView userAgreementText;

    /**
     * Stays null when the extras lack the key or hold another type, and is then passed to login as
     * null.
     */
    private LoginParams loginParams;

    private LoginPresenter loginPresenter;

    // 读取传递参数
    private void readIntentParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("login_params");
            if (serializable != null && (serializable instanceof LoginParams)) {
                loginParams = (LoginParams) serializable;
            }
        }
    }

    public static void start(Context context, LoginParams params) {
        Bundle bundle = new Bundle();
        // The key must match the one readIntentParams looks up, or loginParams is never set.
        bundle.putSerializable("login_params", params);
        ActivityUtils.startActivity(context, PhoneNumberLoginActivity.class, bundle);
    }

    // 初始化界面
    private void initViews() {
        setContentView(R.layout.page_phone_number_login);
        setTitleBarVisiable(View.GONE);
        setContentLayoutBg(R.color.white);

        layoutBack = findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        welcomeText = findViewById(R.id.tv_welcome_use);

        phoneNumberEdit = findViewById(R.id.cet_phone_number);

        // The field takes focus and the keyboard opens as soon as the page is built.
        phoneNumberEdit.requestFocus();
        showSoftKeyBoard(phoneNumberEdit);

        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the formatted text differs from the typed text, it is written back, which
                // fires onTextChanged again; that loop ends once formatting returns the text
                // unchanged.
                String formatted = CountryUtils.formatPhoneNumber(s.toString());
                LogUtils.log(TAG, "onTextChanged str :" + formatted);
                // An empty formatted result leaves whatever was typed in place.
                if (!StringUtils.isEmpty(formatted)) {
                    if (!formatted.equals(s.toString())) {
                        CountryUtils.setPhoneNumber(formatted, phoneNumberEdit);
                    }
                }
                // Runs on every change, including the nested one caused by the write-back.
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loginButton = findViewById(R.id.btn_login_register);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftKeyBoard();
                // The number is read from the field at tap time, together with whatever
                // loginParams readIntentParams found.
                getPresenter().login(PhoneNumberLoginActivity.this, CountryUtils.getPhoneNumber(true, phoneNumberEdit),
                        loginParams);
            }
        });

        userAgreementText = findViewById(R.id.tv_user_agreement);
        // setFlags replaces all paint flags with the underline flag alone, which is why
        // anti-aliasing is turned on again on the next line.
        userAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        userAgreementText.getPaint().setAntiAlias(true);//抗锯齿

        userAgreementText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPresenter().openUserAgreement(PhoneNumberLoginActivity.this);
            }
        });
    }

    private void initData() {
        getPresenter().attachView(this);
        // Sets the starting button state once the views exist; after that the TextWatcher keeps it
        // current.
        updateLoginButton();
    }

    // 更新登录按钮(有输入 可点击;没有输入 不可点击)
    private void updateLoginButton() {
        String phoneNumber = phoneNumberEdit.getText().toString().trim();
        // Trimming makes a field holding only spaces, such as "   ", count as empty, so the button
        // stays disabled.
        boolean isEnabled = !TextUtils.isEmpty(phoneNumber);
        loginButton.setEnabled(isEnabled);
        loginButton.setBackgroundResource(isEnabled ? R.drawable.selector_rectangle_common_button :
                R.drawable.shape_rectangle_common_button_unable);
    }

    private LoginPresenter getPresenter() {
        if (loginPresenter == null) {
            // Created on first use; the LoginView callbacks map onto this activity's progress
            // dialog and welcome text.
            loginPresenter = new LoginPresenter(new LoginPresenter.LoginView() {
                @Override
                public void dismissLoading() {
                    dismissProgressDialog();
                }

                @Override
                public void showLoading(String message) {
                    showProgressDialog(message);
                }

                @Override
                public void setWelcomeText(String hiDate) {
                    welcomeText.setText(hiDate);
                }
            });
        }

        return loginPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentParams();
        initViews();
        // Must follow initViews, because updateLoginButton reads phoneNumberEdit and loginButton.
        initData();
    }

    //--------------------------EventBus相关-----------------------------------------------------------------------------

    /**
     * 关闭页面
     */
    public void onEventMainThread(CloseLoginPageEvent event) {
        LogUtils.log(TAG, "receive EBCloseLoginPage");
        finish();
    }
}
