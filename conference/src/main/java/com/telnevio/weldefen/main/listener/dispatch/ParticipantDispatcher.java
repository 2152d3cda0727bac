/*
 * Sends one changed ParticipantPojo to each registered ParticipantListener through
 * onParticipantChanged, in registration order on the caller's thread; with no listeners nothing is
 * called.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.listener.ParticipantListener;
import com.telnevio.weldefen.main.listener.base.ListenerList;

public class ParticipantDispatcher extends ListenerList<ParticipantListener> {

    public ParticipantDispatcher() {

    }

    public void notifyParticipantChanged(ParticipantPojo participantPojo) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ParticipantListener listener : listeners) {
                listener.onParticipantChanged(participantPojo);
            }
        }
    }

}
