/*
 * Marker contract for the personal info presenter that adds nothing to BasePresenterContract.
 */
package com.telnevio.weldefen.main.vp.setting.personalinfo;

import com.telnevio.core.base.BasePresenterContract;

public interface PersonalInfoPresenter extends BasePresenterContract {
}
