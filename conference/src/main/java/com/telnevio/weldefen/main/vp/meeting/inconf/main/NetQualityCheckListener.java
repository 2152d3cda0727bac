/*
 * Handles lag reports for other participants by refreshing the matching rows in the view's
 * participant list. A null report is logged as an error, and a detached view or a null participant
 * map causes no update.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.text.TextUtils;

import com.zendanex.sdk.netquality.callback.OtherLagListener;
import com.telnevio.core.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class NetQualityCheckListener implements OtherLagListener {
    final InConfPresenter controller;

    NetQualityCheckListener(InConfPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onOtherLagUpdate(Map<String , Integer> netQuality) {
        if (netQuality == null) {
            Logger.error(controller.tag, "OtherNetQualityCheckCallback netQuality() map is null>error!");
            return;
        }
        // 更新UI，再次获取与会人员
        if (controller.isViewAttached()) {
            // Participants are read fresh from the view on every report, so rows added or removed
            // since the last report are taken into account.
            final Map<String, String> participants = controller.view.getParticipantStates();
            if (participants == null) {
                return;
            }
            List<String> selectedIds = new ArrayList<>();
            // Only non-empty peer codes that the view already knows are kept. For example, {"a":3,
            // "":1, "b":2} with participants {"a"} yields ["a"]. The lag values are not forwarded;
            // the view receives only the ids and the payloadNet payload.
            for (Map.Entry<String,Integer> entry : netQuality.entrySet()) {
                String peerCode = entry.getKey();
                if (!TextUtils.isEmpty(peerCode)) {
                    if (participants.containsKey(peerCode)) {
                        selectedIds.add(peerCode);
                    }
                }
            }
            controller.view.updateParticipants(selectedIds, ParticipantAdapter.payloadNet);
        }
    }
}
