/*
 * Reconciles a conference's cached state with the server's state map on the detail screen. The
 * reply maps conference ids to integer states. If the entry for confId differs from the pojo's
 * state, the pojo is updated, the presenter redraws the state label and its visibility, a
 * ConfStateChangeEvent is posted on the default EventBus, and the whole map is written to the
 * database on a background thread through ConfStateUpdateTask. A missing entity, payload or confId
 * entry, or an unchanged state, stops with at most a log line.
 */
package com.telnevio.weldefen.main.vp.meeting.detail;

import android.content.Context;

import bolts.Task;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.event.ConfStateChangeEvent;
import com.telnevio.weldefen.main.session.NotLoginCallback;

import java.util.Map;

class ConfStateCallback extends NotLoginCallback<BaseEntity<Map<String, Integer>>> {

    final ConferenceDetailPresenter presenter;
    final String confId;
    final ConferencePojo conferencePojo;

    ConfStateCallback(ConferenceDetailPresenter presenter, Context context, boolean showMessage, boolean silent, String confId, ConferencePojo conferencePojo) {
        super(context, showMessage, silent);
        this.presenter = presenter;
        this.confId = confId;
        this.conferencePojo = conferencePojo;
    }

    @Override
    public void onComplete(BaseEntity<Map<String, Integer>> mapBaseEntity) {
        super.onComplete(mapBaseEntity);
    }

    @Override
    public void onSuccess(BaseEntity<Map<String, Integer>> mapBaseEntity) {
        super.onSuccess(mapBaseEntity);
        // 收到返回数据后，进入子线程进行数据库存放操作
        if (mapBaseEntity == null) {
            Logger.warn(presenter.tag, "requestConfState mapBaseEntity is null>error!");
            return;
        }

        Map confStateMap = mapBaseEntity.getPayload();
        if (confStateMap == null) {
            Logger.warn(presenter.tag, "requestConfState confStateMap is null>error!");
            return;
        }

        if (confStateMap.containsKey(confId)) {
            // The raw Map returns Object here, so the cast unboxes the server's Integer.
            int confStateInHttp = (int) confStateMap.get(confId);
            // Example: a cached state of 1 and a server state of 1 return early, so no event or
            // database write happens.
            if (confStateInHttp == conferencePojo.getConfState()) {
                Logger.info(presenter.tag, "requestConfState conf state is equals state =" + confStateInHttp);
                return;
            }

            conferencePojo.setConfState(confStateInHttp);
            // 比较两者区别，动态显示"进行中","已结束"
            presenter.handleConfState(conferencePojo.getConfState());
            presenter.setConfStateVisibility(conferencePojo.getConfState());
            // 发送会议状态变更通知
            org.greenrobot.eventbus.EventBus.getDefault().post(new ConfStateChangeEvent(confId, confStateInHttp));

            // 更新至数据库
            Task.call(new ConfStateUpdateTask(ConfStateCallback.this, confStateMap), Task.BACKGROUND_EXECUTOR);
        }
    }
}
