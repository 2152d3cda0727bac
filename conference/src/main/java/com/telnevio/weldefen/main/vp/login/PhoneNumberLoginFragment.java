/*
 * Phone number login screen. initView reads the login parameters, builds the views and their
 * listeners, and only then asks the presenter for the welcome text and country, since the
 * presenter writes back through PhoneNumberLoginViewAdapter into the views and package-visible
 * fields made here. The text watcher and setPhoneNumberText share chinaNumberMode and applyFormat
 * to decide when the number is reformatted. EventBus events either close the page or apply a newly
 * chosen country.
 */
package com.telnevio.weldefen.main.vp.login;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnevio.core.base.BaseFragment;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.country.CountryModel;
import com.telnevio.core.utils.DensityUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.ClearEditText;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.LoginParams;
import com.telnevio.weldefen.main.event.CountryEvent;
import com.telnevio.weldefen.main.event.SyncEvent;
import com.telnevio.weldefen.main.util.PhoneNumberUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PhoneNumberLoginFragment extends BaseFragment {
    TextView welcomeText;
    ClearEditText phoneNumberEditText;
    private Button loginButton;
    private TextView userAgreementText;

    private RelativeLayout countryCodeLayout;

    private ImageView countryImage;

    TextView countryCodeText;

    /**
     * Stays null when the arguments are missing or hold no LoginParams, and then SendCodeCallback
     * stops without opening the verification screen. The same object is later filled with the
     * number and country code.
     */
    LoginParams loginParams;

    private PhoneNumberLoginPresenter presenter;

    private RelativeLayout backLayout;

    /**
     * Set by the adapter to true when the area code is 86; turns on number formatting and a 13
     * character input limit.
     */
    boolean chinaNumberMode = false;

    /**
     * While false, the text watcher skips formatting for one change; the adapter clears it before
     * rewriting the text, and the watcher sets it back to true after every change.
     */
    boolean applyFormat = true;

    void setCountryCodeText(String countryCodeText) {
        this.countryCodeText.setText(countryCodeText);
    }

    /**
     * Null is only logged. In China number mode the text is formatted first; the login button is
     * refreshed afterwards because the text may now be empty or non-empty.
     */
    void setPhoneNumberText(String content) {
        if (content == null) {
            Logger.e(tag, "setPhoneNumberEditTextContent() content is null>error!");
            return;
        }
        if (chinaNumberMode) {
            content = PhoneNumberUtil.formatPhoneNumber(content);
        }
        Logger.d(tag, "setPhoneNumberEditTextContent str :" + content);
        PhoneNumberUtil.setPhoneText(content, phoneNumberEditText);
        updateLoginButton();
    }

    /**
     * Sets no arguments, so loginParams stays null unless a caller adds them before initView runs.
     */
    public static PhoneNumberLoginFragment newInstance() {
        return new PhoneNumberLoginFragment();
    }

    final void setCountryFlag(int resId) {
        countryImage.setImageResource(resId);
    }

    private void readLoginParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable obj = bundle.getSerializable("login_params");
            if (obj != null && obj instanceof LoginParams) {
                loginParams = (LoginParams) obj;
            }
        }
    }

    /**
     * The first call creates the presenter and wires it to this fragment through a new adapter;
     * later calls return the same one.
     */
    final PhoneNumberLoginPresenter getPresenter() {
        if (presenter == null) {
            presenter = new PhoneNumberLoginPresenter(new PhoneNumberLoginViewAdapter(this));
        }
        return presenter;
    }

    private void loadInitialData() {
        getPresenter().showWelcome(getActivity());
        updateLoginButton();
    }

    private void initViews() {
        addContentView(R.layout.page_phone_number_login);

        setTitleBarVisibility(View.GONE);

        setContentBackground(R.color.white);

        backLayout = (RelativeLayout) findView(R.id.layout_back);

        int statusBarHeight = DensityUtils.getStatusBarHeight(getActivity());

        // Falls back to a second lookup and then to a fixed 72, so the back area is never left at
        // the very top.
        if (statusBarHeight == 0) {
            statusBarHeight = DensityUtils.getStatusBarHeightFallback(getActivity());
        }

        if (statusBarHeight == 0) {
            statusBarHeight = 72;
        }

        Logger.d(tag, "initTitleBar statusBarHeight=" + statusBarHeight);

        // The title bar is hidden, so the back area is pushed below the status bar; the cast needs
        // its parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backLayout.getLayoutParams();
        lp.setMargins(0, statusBarHeight, 0, 0);

        backLayout.setLayoutParams(lp);

        backLayout.setOnClickListener(new BackClickListener(this));

        welcomeText = (TextView) findView(R.id.tv_welcome_use);
        phoneNumberEditText = (ClearEditText) findView(R.id.cet_phone_number);
        phoneNumberEditText.requestFocus();
        showKeyboard(phoneNumberEditText, getActivity());

        phoneNumberEditText.addTextChangedListener(new PhoneNumberTextWatcher(this));

        loginButton = (Button) findView(R.id.btn_login_register);
        loginButton.setOnClickListener(new LoginButtonClickListener(this));

        userAgreementText = (TextView) findView(R.id.tv_user_agreement);
        // setFlags replaces every paint flag with the underline flag, so anti-aliasing is switched
        // back on in the next line.
        userAgreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userAgreementText.getPaint().setAntiAlias(true);

        userAgreementText.setOnClickListener(new UserAgreementClickListener(this));

        countryCodeLayout = (RelativeLayout) findView(R.id.rl_select_country_code);

        countryImage = (ImageView) findView(R.id.ic_country_image);

        countryCodeText = (TextView) findView(R.id.iv_country_code);

        countryCodeLayout.setOnClickListener(new CountryPickerClickListener(this));
    }

    final void updateLoginButton() {
        String phoneText = phoneNumberEditText.getText().toString().trim();
        // Whitespace-only input counts as empty, e.g. two spaces disable the button and give it
        // the inactive background.
        boolean enabled = !TextUtils.isEmpty(phoneText);
        loginButton.setEnabled(enabled);
        loginButton.setBackgroundResource(enabled
                ? R.drawable.selector_rectangle_common_button : R.drawable.shape_rectangle_common_button_unable);

    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The views must exist before loadInitialData, because the presenter writes the welcome
        // text, country and flag into them and updateLoginButton reads the edit text.
        readLoginParams();
        initViews();
        loadInitialData();
    }

    @Override
    protected List<BasePresenter> getPresenters() {
        List<BasePresenter> list = new ArrayList<>();
        // Holds null until getPresenter has run once; initView does so through loadInitialData.
        list.add(presenter);
        return list;
    }

    /**
     * 关闭登录页
     *
     * @param event event
     */
    @Subscribe
    public void onEventMainThread(SyncEvent event) {
        Logger.d(tag, "receive EBCloseLoginPage");
        // 关闭当前页面
        getActivity().finish();
    }

    /**
     * 国家区号选择结果处理
     *
     * @param ebCountryCode ebCountryCode
     */
    @Subscribe
    public void onEventMainThread(CountryEvent ebCountryCode) {
        Logger.d(tag, "onEventMainThread EBCountryCode");
        CountryModel country = ebCountryCode.getCountry();
        getPresenter().applyCountryInfo(getActivity(), country);
    }

}
