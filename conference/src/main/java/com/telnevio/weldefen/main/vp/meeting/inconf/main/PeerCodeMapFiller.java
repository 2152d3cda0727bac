/*
 * Fills the network-quality checker's peer-code map from the view's current participant states.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.zendanex.sdk.netquality.check.PeerCodeMapGenerator;
import com.telnevio.core.utils.CollectionUtil;
import com.telnevio.core.utils.Logger;

import java.util.Map;

class PeerCodeMapFiller implements PeerCodeMapGenerator {
    final InConfPresenter controller;

    PeerCodeMapFiller(InConfPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void fillPeerCodeMap(Map<String, String> participants) {
        if (participants == null) {
            Logger.error(controller.tag, "mPeerCodeMapGenerator fill map is null>error!");
            return;
        }
        if (controller.isViewAttached()) {
            final Map<String, String> peers = controller.view.getParticipantStates();
            // Copies entries into the map the caller supplies. A detached view or a null or empty
            // source leaves that map as it was. putAll replaces the value of any key that is
            // already present.
            if (CollectionUtil.isMapNotEmpty(peers)) {
                participants.putAll(peers);
            }
        }
    }
}
