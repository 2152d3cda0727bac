/*
 * Marker interface for the login presenter; adds nothing to BasePresenterContract.
 */
package com.telnevio.weldefen.main.vp.login;

import com.telnevio.core.base.BasePresenterContract;

public interface PhoneNumberLoginPresenterApi extends BasePresenterContract {
}
