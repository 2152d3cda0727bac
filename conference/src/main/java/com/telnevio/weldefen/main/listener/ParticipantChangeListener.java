/*
 * Callback pair that ParticipantChangeDispatcher invokes: one for a new participant list, one for
 * the current hand-up codes.
 */
package com.telnevio.weldefen.main.listener;

import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;

public interface ParticipantChangeListener {
    void onParticipantsChanged(List<ParticipantPojo> participantPojoList);
    void onHandUpCodesChanged(List<String> handUpCodes);
}
