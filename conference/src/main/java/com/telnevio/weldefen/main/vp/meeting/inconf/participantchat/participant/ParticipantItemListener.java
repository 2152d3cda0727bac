/*
 * Marker contract for participant item presenters; it extends BasePresenterContract and adds no
 * members.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.telnevio.core.base.BasePresenterContract;

public interface ParticipantItemListener extends BasePresenterContract {
}
