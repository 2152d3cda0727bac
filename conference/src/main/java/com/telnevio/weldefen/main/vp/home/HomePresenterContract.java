/*
 * Marker contract for the home presenter that adds nothing to BasePresenterContract.
 */
package com.telnevio.weldefen.main.vp.home;

import com.telnevio.core.base.BasePresenterContract;

public interface HomePresenterContract extends BasePresenterContract {
}
