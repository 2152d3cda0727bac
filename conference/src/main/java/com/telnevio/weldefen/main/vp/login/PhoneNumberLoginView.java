/*
 * Callbacks the login presenter uses to update the screen; PhoneNumberLoginViewAdapter implements
 * them for the fragment.
 */
package com.telnevio.weldefen.main.vp.login;

import com.telnevio.core.base.BaseView;

public interface PhoneNumberLoginView extends BaseView {
    void showWelcomeText(String welcome);

    void setCountryFlag(int resId);

    void setChinaNumberMode(boolean enable);

    void setCountryCodeText(String countryCodeText);
}
