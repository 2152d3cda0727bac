/*
 * Marker contract for the create-meeting presenter; it adds nothing to BasePresenterContract.
 */
package com.telnevio.weldefen.main.vp.meeting.create;

import com.telnevio.core.base.BasePresenterContract;

public interface CreateMeetingPresenterContract extends BasePresenterContract {
}
