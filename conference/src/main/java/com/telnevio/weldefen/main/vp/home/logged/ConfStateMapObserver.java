/*
 * Takes a response whose payload maps conference ids to states and passes that payload to the
 * presenter's updateConfState, after the parent callback has handled success. A null response is
 * logged under the presenter's tag and nothing is passed on.
 */
package com.telnevio.weldefen.main.vp.home.logged;

import android.content.Context;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.session.NotLoginCallback;

import java.util.Map;

/**
 * 会议状态数据采集器
 */
class ConfStateMapObserver extends NotLoginCallback<BaseEntity<Map<String, Integer>>> {

    final ConferenceListPresenter presenter;

    ConfStateMapObserver(ConferenceListPresenter presenter, Context context, boolean showMessage, boolean silent) {
        super(context, showMessage, silent);
        this.presenter = presenter;
    }

    /**
     * Only delegates to the parent; completion triggers no presenter work here.
     */
    @Override
    public void onComplete(BaseEntity<Map<String, Integer>> mapBaseEntity) {
        super.onComplete(mapBaseEntity);
    }

    @Override
    public void onSuccess(BaseEntity<Map<String, Integer>> mapBaseEntity) {
        super.onSuccess(mapBaseEntity);

        if (mapBaseEntity == null) {
            Logger.warn(presenter.tag, "getConfStateMap mapBaseEntity is null>error!");
            return;
        }

        // The payload is handed over without a null check, so updateConfState receives whatever
        // the response carried.
        Map<String, Integer> stateMap = mapBaseEntity.getPayload();
        presenter.updateConfState(stateMap);
    }
}
