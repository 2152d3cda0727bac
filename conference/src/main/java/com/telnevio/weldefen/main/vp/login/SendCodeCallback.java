/*
 * Handles the reply to the SMS code request. Completion and success both hide the loading dialog
 * through the presenter's view; success then stores the number and country code in the login
 * parameters and opens the verification screen with them.
 */
package com.telnevio.weldefen.main.vp.login;

import android.content.Context;

import com.telnevio.core.base.BaseView;
import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.domain.LoginParams;
import com.telnevio.weldefen.main.session.NotLoginCallback;
import com.telnevio.weldefen.main.vp.verify.VerifyCodeActivity;

class SendCodeCallback extends NotLoginCallback<BaseEntity<Object>> {

    SendCodeCallback(
            PhoneNumberLoginPresenter presenter, Context ctx,
            boolean showMessage, boolean silent,
            final LoginParams loginParams,
            final String phoneNumber,
            final String countryCode,

            Context verifyContext) {
        // The presenter passes showMessage true and silent false. The loading dialog was
        // shown by the presenter itself.
        super(ctx, showMessage, silent);

        this.presenter = presenter;
        // This is the fragment's own LoginParams object, so the values set on success also appear
        // in the fragment.
        this.loginParams = loginParams;
        this.phoneNumber = phoneNumber;
        this.countryCode = countryCode;
        // Used only to start VerifyCodeActivity; the presenter passes the same context as ctx.
        this.verifyContext = verifyContext;
    }

    final PhoneNumberLoginPresenter presenter;

    final LoginParams loginParams;

    final String phoneNumber;

    final String countryCode;

    final Context verifyContext;

    @Override
    public void onComplete(BaseEntity<Object> baseEntity) {
        super.onComplete(baseEntity);

        BaseView view = presenter.view;
        if (view != null) {
            ((PhoneNumberLoginView) view).hideLoading();
        }
    }

    @Override
    public void onSuccess(BaseEntity<Object> t) {
        super.onSuccess(t);

        BaseView view = presenter.view;
        if (view != null) {
            ((PhoneNumberLoginView) view).hideLoading();
        }
        // Without login parameters the screen stays put: the dialog is already hidden and only an
        // error is logged.
        if (loginParams == null) {
            Logger.e(presenter.tag, "clickLoginRegisterButton loginParams is null>error!");
            return;
        }
        loginParams.setPhoneNumber(phoneNumber);
        loginParams.setCountryCode(countryCode);
        VerifyCodeActivity.start(verifyContext, loginParams);
    }

}
