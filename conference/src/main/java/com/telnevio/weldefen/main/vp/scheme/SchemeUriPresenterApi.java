/*
 * Marker contract for the scheme presenter; it adds nothing to the base contract.
 */
package com.telnevio.weldefen.main.vp.scheme;

import com.telnevio.core.base.BasePresenterContract;

public interface SchemeUriPresenterApi extends BasePresenterContract {
}
