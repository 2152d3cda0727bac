/*
 * Marker contract for the presenter; it adds nothing to its base contract.
 */
package com.telnevio.weldefen.main.vp.setting.netcheck;

import com.telnevio.core.base.BasePresenterContract;

public interface NetCheckPresenterContract extends BasePresenterContract {
}
