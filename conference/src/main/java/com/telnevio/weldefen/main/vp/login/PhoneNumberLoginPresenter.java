/*
 * Drives the phone number login screen through PhoneNumberLoginView. showWelcome sets the welcome
 * text and then picks a country, whose code, number mode and flag applyCountryInfo pushes to the
 * view; loginWithPhoneNumber validates the number, shows a loading dialog and requests an SMS
 * code, leaving the rest to SendCodeCallback.
 */
package com.telnevio.weldefen.main.vp.login;

import android.content.Context;
import android.text.TextUtils;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.country.CountryModel;
import com.telnevio.core.country.CountryUtils;
import com.telnevio.core.utils.ClickUtils;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.LoginParams;
import com.telnevio.weldefen.main.net.address.WebUrls;
import com.telnevio.weldefen.main.module.net.api.account.AccountRequest;
import com.telnevio.weldefen.main.util.PhoneNumberUtil;
import com.telnevio.weldefen.main.util.ToastUtil;
import com.telnevio.weldefen.main.vp.browser.BrowserActivity;

import java.util.Locale;

public class PhoneNumberLoginPresenter extends BasePresenter<PhoneNumberLoginView> implements PhoneNumberLoginPresenterApi {

    public PhoneNumberLoginPresenter(PhoneNumberLoginView view) {
        super(view);
    }

    public void openUserAgreement(Context context) {
        Logger.d(tag, "clickUserAgreement");
        BrowserActivity.start(context, null, WebUrls.getUserAgreementUrl());
    }

    /**
     * A null model is logged and ignored. An empty area code keeps the old label but still turns
     * China number mode off, since only 86 turns it on.
     */
    public void applyCountryInfo(Context context, CountryModel countryModel) {
        if (countryModel == null) {
            Logger.e(tag, "initCountryInfo() countryModel is null>error!");
            return;
        }
        String countryCode = countryModel.getAreaNumber();

        String flagPath = countryModel.getFlag();
        if (!TextUtils.isEmpty(countryCode)) {
            org.zendanex.droid.Logger.d(tag, "initCountryInfo sim country:" + countryCode);
            if (isViewAttached()) {
                view.setCountryCodeText("+" + countryCode);
            }
        }
        if (isViewAttached()) {
            view.setChinaNumberMode("86".equals(countryCode));
        }
        int flag = 0;
        // A zero id, from an empty flag path or from getFlagResId, leaves the current image in
        // place.
        if (!TextUtils.isEmpty(flagPath)) {
            flag = CountryUtils.getFlagResId(context, flagPath);
        }
        if (flag != 0 && isViewAttached()) {
            view.setCountryFlag(flag);
        }
    }

    public void loginWithPhoneNumber(Context context, String phoneNumber, String countryCode, final LoginParams loginParams) {
        Logger.d(tag, "clickLoginRegisterButton phoneNumber=" + phoneNumber);
        if (ClickUtils.isFastDoubleClick(1000)) { // 防双击
            return;
        }
        if (!PhoneNumberUtil.isValidNumber(phoneNumber)) {
            ToastUtil.showToastRes(R.string.phone_number_error_tip);
            return;
        }
        // The adapter turns this into a loading dialog with an empty message; SendCodeCallback
        // hides it again.
        view.showMessage("");
        // The same context serves the callback and later starts the verification screen.
        AccountRequest.sendSmsCode(phoneNumber, countryCode, new SendCodeCallback(
                this, context,
                true, false,
                loginParams,
                phoneNumber,
                countryCode, context));
    }

    public void loadCountryInfo(Context context) {
        Logger.d(tag, "initCountryInfo()");
        // Tries the stored current country, then the device locale's country, then a built-in
        // model for area 1 with the us flag, so a model always reaches applyCountryInfo.
        CountryModel countryModel = CountryUtils.getCurrentCountry(context);
        if (countryModel == null) {
            countryModel = CountryUtils.getCountryByCode(context, Locale.getDefault().getCountry());
            if (countryModel == null) {
                countryModel = new CountryModel();
                countryModel.setAreaNumber("1");
                countryModel.setFlag("us");
            }
        }
        applyCountryInfo(context, countryModel);
    }

    public void showWelcome(Context context) {
        String welcome = String.format(
                context.getString(R.string.welcome_use),
                BasePresenter.getString(R.string.app_name));
        if (view != null) {
            view.showWelcomeText(welcome);
        }
        // Runs even when no view is attached; applyCountryInfo checks for the view itself.
        loadCountryInfo(context);
    }

}
