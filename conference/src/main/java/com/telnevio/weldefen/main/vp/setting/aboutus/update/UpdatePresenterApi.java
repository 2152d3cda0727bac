/*
 * Marker contract for the update presenter; it adds nothing to the base contract.
 */
package com.telnevio.weldefen.main.vp.setting.aboutus.update;

import com.telnevio.core.base.BasePresenterContract;

public interface UpdatePresenterApi extends BasePresenterContract {
}
