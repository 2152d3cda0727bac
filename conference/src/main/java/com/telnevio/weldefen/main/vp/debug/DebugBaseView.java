/*
 * Marker contract for the debug presenter; it adds nothing to BasePresenterContract.
 */
package com.telnevio.weldefen.main.vp.debug;

import com.telnevio.core.base.BasePresenterContract;

public interface DebugBaseView extends BasePresenterContract {
}
