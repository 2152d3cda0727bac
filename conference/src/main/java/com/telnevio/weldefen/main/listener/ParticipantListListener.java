/*
 * Single callback that ParticipantListDispatcher invokes with each new participant list.
 */
package com.telnevio.weldefen.main.listener;

import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;

public interface ParticipantListListener {
    void onParticipantsChanged(List<ParticipantPojo> participantPojoList);
}
