/*
 * Fills the map the SDK passes in from the view's visible code map. Entries are added only when a
 * view is attached and the view reports at least one visible entry. A null map is logged and
 * ignored.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import com.zendanex.sdk.netquality.check.PeerCodeMapGenerator;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;

import java.util.Map;

/**
 * 成员信息监听器
 */
class PeerCodeMapListener implements PeerCodeMapGenerator {
    final ParticipantListPresenter presenter;

    PeerCodeMapListener(ParticipantListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void fillPeerCodeMap(Map<String, String> map) {
        if (map == null) {
            Logger.error(presenter.tag, "mPeerCodeMapGenerator fill map is null>error!");
            return;
        }
        if (presenter.isViewAttached()) {
            Map<String, String> visibleCodeMap = presenter.view.getVisibleCodeMap();
            if (CollectionUtil.isMapNotEmpty(visibleCodeMap)) {
                // putAll replaces any value already held under the same key; in every other case
                // the map is left exactly as it was passed in.
                map.putAll(visibleCodeMap);
            }
        }
    }
}
