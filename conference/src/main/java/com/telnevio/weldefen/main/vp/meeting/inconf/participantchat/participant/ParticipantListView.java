/*
 * Callbacks through which the participant screen gets list changes, hand-raise changes and row
 * refresh requests, and reports which participant codes it shows.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.telnevio.core.base.BaseView;
import com.telnevio.weldefen.main.data.domain.conference.ParticipantPojo;

import java.util.List;
import java.util.Map;

public interface ParticipantListView extends BaseView {
    // 参会人列表变化
    void onParticipantListChanged(List<ParticipantPojo> list);

    /**
     * payload is passed through unchanged as the adapter's row payload.
     */
    void onApplyHandupListChanged(List<String> codeList, int payload);

    void notifyParticipantItem(List<String> codeList, int payload);

    /**
     * The only implementation shown returns null while the fragment has no list adapter.
     */
    Map<String, String> getVisibleCodeMap();

}
