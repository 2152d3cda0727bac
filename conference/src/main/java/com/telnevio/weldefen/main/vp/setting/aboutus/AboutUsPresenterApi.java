/*
 * Marker contract for the about presenter; it adds nothing to the base contract.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus;

import com.telnevio.core.base.BasePresenterContract;

public interface AboutUsPresenterApi extends BasePresenterContract {
}
