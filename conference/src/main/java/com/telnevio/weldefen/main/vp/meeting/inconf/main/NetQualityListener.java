/*
 * Reacts to the local lag level by updating the speaker icon on the view and capping the maximum
 * spatial layer in ZendaNexFacade.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.zendanex.sdk.netquality.callback.LocalLagListener;

class NetQualityListener implements LocalLagListener {
    final InConfPresenter controller;

    NetQualityListener(InConfPresenter controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onLocalLagUpdate(int level) {
        int iconId = 0;
        // Levels 0 and 2 both use ic_lag_level_2, and levels 1, 3, 4 and 5 use their own icons.
        // Any other level leaves iconId at 0, which is still passed to setSpeakerIcon.
        switch (level) {
            case 0:
                iconId = R.drawable.ic_lag_level_2;
                break;
            case 1:
                iconId = R.drawable.ic_lag_level_1;
                break;
            case 2:
                iconId = R.drawable.ic_lag_level_2;
                break;
            case 3:
                iconId = R.drawable.ic_lag_level_3;
                break;
            case 4:
                iconId = R.drawable.ic_lag_level_4;
                break;
            case 5:
                iconId = R.drawable.ic_lag_level_5;
                break;
            default:
                break;
        }
        if (controller.isViewAttached()) {
            controller.view.setSpeakerIcon(iconId);
        }

        // The layer cap is applied even with no view attached: level 5 allows 3, levels 3 and 4
        // allow 2, and every other level, including out-of-range values, allows 1.
        if (level == 5) {
            ZendaNexFacade.setMaxSpatialLayer(3);
        } else if (level == 4 || level == 3) {
            ZendaNexFacade.setMaxSpatialLayer(2);
        } else {
            ZendaNexFacade.setMaxSpatialLayer(1);
        }
    }
}
