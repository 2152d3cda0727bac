/*
 * Broadcasts participant-list and hand-up-code changes to every ParticipantChangeListener, in
 * registration order on the caller's thread.
 */
package com.telnevio.weldefen.main.listener.dispatch;

import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;
import com.telnevio.weldefen.main.listener.ParticipantChangeListener;
import com.telnevio.weldefen.main.listener.base.ListenerList;

import java.util.List;

public class ParticipantChangeDispatcher extends ListenerList<ParticipantChangeListener> {

    public ParticipantChangeDispatcher() {

    }

    /**
     * The same list instance goes to every listener, so a change one listener makes to it is seen
     * by the listeners after it.
     */
    public void notifyParticipantsChanged(List<ParticipantPojo> participantPojoList) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ParticipantChangeListener listener : listeners) {
                listener.onParticipantsChanged(participantPojoList);
            }
        }
    }

    /**
     * Skipped entirely when no listener is registered; the codes list is passed on unchanged.
     */
    public void notifyHandUpCodesChanged(List<String> handUpCodes) {
        if (CollectionUtil.isListNotEmpty(listeners)) {
            for (ParticipantChangeListener listener : listeners) {
                listener.onHandUpCodesChanged(handUpCodes);
            }
        }
    }

}
