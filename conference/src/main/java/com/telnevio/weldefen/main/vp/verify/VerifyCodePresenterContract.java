/*
 * Marker contract for the verify-code presenter; it adds nothing to BasePresenterContract.
 */
package com.telnevio.weldefen.main.vp.verify;

import com.telnevio.core.base.BasePresenterContract;

public interface VerifyCodePresenterContract extends BasePresenterContract {
}
