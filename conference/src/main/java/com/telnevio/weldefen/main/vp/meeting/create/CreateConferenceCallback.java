/*
 * Handles the server reply to a create-conference request through the PermissionGrantedCallback it
 * holds, which supplies both the context and the presenter whose view is notified. On a reply with
 * a payload, it sets the participant count to one, opens the in-conference screen with create as
 * the jump reason, tells the view creation succeeded, and then stores the conference. A null reply
 * or null payload reports failure to the view instead, as does each onComplete call when a view is
 * attached.
 */
package com.telnevio.weldefen.main.vp.meeting.create;

import android.content.Context;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.data.domain.GoConfPageParams;
import com.telnevio.weldefen.main.handler.ConferenceHandler;
import com.telnevio.weldefen.main.session.NotLoginCallback;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.InConfMainActivity;

class CreateConferenceCallback extends NotLoginCallback<BaseEntity<ConferencePojo>> {

    final PermissionGrantedCallback grantedCallback;

    CreateConferenceCallback(PermissionGrantedCallback grantedCallback, Context context, boolean showMessage, boolean silent) {
        super(context, showMessage, silent);
        this.grantedCallback = grantedCallback;
    }

    @Override
    public void onComplete(BaseEntity<ConferencePojo> objectBaseEntity) {
        super.onComplete(objectBaseEntity);

        // A null entity yields an empty message rather than a null one, so onCreateFailed receives
        // a string either way.
        String errorMsg = objectBaseEntity != null ? objectBaseEntity.getMsg() : "";
        if (this.grantedCallback.presenter.view != null) {
            this.grantedCallback.presenter.view.onCreateFailed(errorMsg);
        }
    }

    @Override
    public void onSuccess(BaseEntity<ConferencePojo> objectBaseEntity) {
        super.onSuccess(objectBaseEntity);
        if (objectBaseEntity == null) {
            if (this.grantedCallback.presenter.view != null) {
                this.grantedCallback.presenter.view.onCreateFailed("createConference objectBaseEntity is null>error!");
            }
            return;
        }

        ConferencePojo conferencePojo = objectBaseEntity.getPayload();
        if (conferencePojo == null) {
            if (this.grantedCallback.presenter.view != null) {
                this.grantedCallback.presenter.view.onCreateFailed("createConference conferencePojo is null>error!");
            }
            return;
        }

        // Set before buildGoConfPageParams reads the pojo, so the in-conference page and the
        // stored record both carry a count of one.
        conferencePojo.setParticipantCount(1);

        InConfMainActivity.start(this.grantedCallback.context,
                ConferenceHandler.buildGoConfPageParams(conferencePojo, GoConfPageParams.JUMP_BY_ACTION_CREATE));

        if (this.grantedCallback.presenter.view != null) {
            this.grantedCallback.presenter.view.onCreateSuccess();
        }
        ConferenceHandler.saveConference(conferencePojo);
    }
}
