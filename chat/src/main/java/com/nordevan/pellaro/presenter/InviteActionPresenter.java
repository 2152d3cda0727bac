/*
 * Sends a refuse request for one stored request id. On a success status it marks the local
 * tb_invite row as STATE_REFUSED before telling the callback. A non-success reply passes the
 * server message to onActionFail, and a failed request passes null. The local update is not
 * guarded by the callback check, so it still happens for replies that arrive after release.
 */
package com.nordevan.pellaro.presenter;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.impl.InviteDao;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;

/**
 * Refuses ("ignores") a request (api/invite/refuse); the stored request becomes state 2.
 */
public class InviteActionPresenter {

    /** State of a refused request in tb_invite. */
    public static final int STATE_REFUSED = 2;

    private ActionCallback callback;

    public InviteActionPresenter(ActionCallback callback) {
        this.callback = callback;
    }

    public void handle(final String requestId) {
        InviteApi.refuse(requestId, new ApiCallback<BaseEntity<Object>>(VanishApplication.getAppContext(), true, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                if (entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                    // The row is updated before the callback runs, so anything the callback reads
                    // from tb_invite already shows state 2.
                    DatabaseManager.getDao(InviteDao.class).updateStatus(requestId, STATE_REFUSED);
                    if (callback != null) {
                        callback.onActionSuccess(entity.getMsg());
                    }
                } else if (callback != null) {
                    callback.onActionFail(entity.getMsg());
                }
            }

            @Override
            public void onFail() {
                // A failed request gives the callback no message, only null.
                if (callback != null) {
                    callback.onActionFail(null);
                }
            }
        });
    }

    public void release() {
        callback = null;
    }

    public interface ActionCallback {
        void onActionSuccess(String msg);

        void onActionFail(String msg);
    }
}
