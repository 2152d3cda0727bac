package com.telnevio.weldefen.main.vp.meeting.inconf.handup;

import com.telnevio.core.base.BasePresenterContract;

/**
 * Marker contract for the raised-hand presenter. It adds nothing to the base contract.
 */
public interface HandUpPresenterContract extends BasePresenterContract {
}
