/*
 * Marker contract for the country presenter; it adds nothing to BasePresenterContract.
 */
package com.telnevio.weldefen.main.vp.country;

import com.telnevio.core.base.BasePresenterContract;

public interface CountryBaseView extends BasePresenterContract {
}
