/*
 * Marker contract for the detail presenter; it adds nothing to BasePresenterContract.
 */
package com.telnevio.weldefen.main.vp.meeting.detail;

import com.telnevio.core.base.BasePresenterContract;

public interface ConferenceDetailPresenterContract extends BasePresenterContract {
}
