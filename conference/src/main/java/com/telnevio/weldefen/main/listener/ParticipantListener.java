/*
 * Callback that ParticipantDispatcher invokes for one changed participant.
 */
package com.telnevio.weldefen.main.listener;

import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

public interface ParticipantListener {
    void onParticipantChanged(ParticipantPojo participantPojo);
}
