/*
 * Empty view contract that adds nothing to the base presenter contract.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.telnevio.core.base.BasePresenterContract;

public interface ParticipantBaseView extends BasePresenterContract {
}
