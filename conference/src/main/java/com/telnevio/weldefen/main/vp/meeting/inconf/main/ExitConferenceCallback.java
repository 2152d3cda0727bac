/*
 * Handles the response to the exit-conference request. After the base completion handling runs, it
 * logs the server message under the presenter's tag.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import android.content.Context;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.session.NotLoginCallback;

class ExitConferenceCallback extends NotLoginCallback<BaseEntity<Object>> {
    final InConfPresenter controller;

    /**
     * The context and the two flags go to NotLoginCallback unchanged; their meaning is defined
     * there.
     */
    ExitConferenceCallback(InConfPresenter controller, Context mContext, boolean showMessage, boolean silent) {
        super(mContext, showMessage, silent);
        this.controller = controller;
    }

    @Override
    public void onComplete(BaseEntity<Object> response) {
        super.onComplete(response);
        // A null response is logged as "errorMsg=null" rather than being dereferenced.
        final String errorMsg = response != null ? response.getMsg() : null;
        Logger.info(controller.tag, "exitConference errorMsg=" + errorMsg);
    }

    @Override
    public void onSuccess(BaseEntity<Object> response) {
        super.onSuccess(response);
    }
}
