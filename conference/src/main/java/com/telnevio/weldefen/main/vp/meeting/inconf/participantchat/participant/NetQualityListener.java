/*
 * Receives network quality updates for other peers and asks the attached view to refresh only the
 * rows it currently shows. The quality values are never read here. Only the map keys are checked
 * against the view's visible code map, and the matching keys are passed on with the NET_QUALITY
 * payload.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant;

import android.text.TextUtils;

import com.zendanex.sdk.netquality.callback.OtherLagListener;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.PayloadKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络质量监听器(其他成员)
 */
class NetQualityListener implements OtherLagListener {

    final ParticipantListPresenter presenter;

    NetQualityListener(ParticipantListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onOtherLagUpdate(Map<String, Integer> netQualityMap) {
        // A null map is logged as an error and ignored.
        if (netQualityMap == null) {
            Logger.error(presenter.tag, "OtherNetQualityCheckCallback netQuality() map is null>error!");
            return;
        }
        if (presenter.isViewAttached()) {
            Map<String, String> visibleCodeMap = presenter.view.getVisibleCodeMap();
            List<String> codes = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : netQualityMap.entrySet()) {
                String peerId = entry.getKey();
                // Example: for updates keyed A, B and "", with only B visible, the view is told to
                // refresh [B]. If the visible map is null, the list sent is empty.
                if (!TextUtils.isEmpty(peerId) && visibleCodeMap != null && visibleCodeMap.containsKey(peerId)) {
                    codes.add(peerId);
                }
            }
            presenter.view.notifyParticipantItem(codes, PayloadKeys.NET_QUALITY);
        }
    }
}
