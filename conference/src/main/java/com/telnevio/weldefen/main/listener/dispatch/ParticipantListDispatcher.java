/*
 * Sends each new participant list to every ParticipantListListener, in registration order on the
 * caller's thread.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.listener.ParticipantListListener;
import com.telnevio.weldefen.main.listener.base.ListenerList;

import java.util.List;

public class ParticipantListDispatcher extends ListenerList<ParticipantListListener> {

    public ParticipantListDispatcher() {

    }

    /**
     * Every listener receives the same list instance, so a change one listener makes to it is seen
     * by later ones.
     */
    public void notifyParticipantsChanged(List<ParticipantPojo> participantPojoList) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ParticipantListListener listener : listeners) {
                listener.onParticipantsChanged(participantPojoList);
            }
        }
    }

}
