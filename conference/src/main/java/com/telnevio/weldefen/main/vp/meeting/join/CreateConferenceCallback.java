package com.telnevio.weldefen.main.vp.meeting.join;

import android.content.Context;
import android.text.TextUtils;

import com.telnevio.core.retrofit.BaseEntity;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.data.domain.GoConfPageParams;
import com.telnevio.weldefen.main.handler.ConferenceHandler;
import com.telnevio.weldefen.main.session.NotLoginCallback;
import com.telnevio.weldefen.main.util.ToastUtil;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.InConfMainActivity;

/**
 * 加入会议请求的回调对象
 */
class CreateConferenceCallback extends NotLoginCallback<BaseEntity<ConferencePojo>> {
    /**
     * Supplies the presenter and context of the join that sent this request.
     */
    private final JoinPermissionGrantedListener joinPermissionListener;

    CreateConferenceCallback(JoinPermissionGrantedListener joinPermissionListener, Context context, boolean showMessage, boolean silent) {
        super(context, showMessage, silent);
        this.joinPermissionListener = joinPermissionListener;
    }

    @Override
    public void onComplete(BaseEntity<ConferencePojo> response) {
        super.onComplete(response);
        // On a null response, status stays 0 and msg stays empty, so no dialog or toast is shown,
        // but failure is still reported.
        int status = 0;
        String msg = "";
        if (response != null) {
            status = response.getStatus();
            msg = response.getMsg();
        }
        // Status 300 shows the room-locked dialog instead of a toast with the server message.
        if (status == 300) {
            this.joinPermissionListener.presenter.showRoomLockedDialog(this.joinPermissionListener.context);
        } else {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToastText(msg);
            }
        }
        // This handler always reports failure, which hides the loading dialog and clears the
        // in-progress flag.
        if (this.joinPermissionListener.presenter.view != null) {
            this.joinPermissionListener.presenter.view.onJoinFailed(msg);
        }
    }

    @Override
    public void onSuccess(BaseEntity<ConferencePojo> response) {
        super.onSuccess(response);
        // A null response or payload reports failure. If the view is gone, nothing more is done.
        if (response == null) {
            if (this.joinPermissionListener.presenter.view != null) {
                this.joinPermissionListener.presenter.view.onJoinFailed("createConference objectBaseEntity is null>error!");
                return;
            }
            return;
        }
        ConferencePojo conferencePojo = response.getPayload();
        if (conferencePojo == null) {
            if (this.joinPermissionListener.presenter.view != null) {
                this.joinPermissionListener.presenter.view.onJoinFailed("createConference conferencePojo is null>error!");
                return;
            }
            return;
        }
        // The conference page is started before onJoinSuccess finishes this activity. The
        // conference is saved afterwards, even when the view is gone.
        InConfMainActivity.start(this.joinPermissionListener.context, ConferenceHandler.buildGoConfPageParams(conferencePojo, GoConfPageParams.JUMP_BY_ACTION_JOIN));

        if (this.joinPermissionListener.presenter.view != null) {
            this.joinPermissionListener.presenter.view.onJoinSuccess();
        }

        ConferenceHandler.saveConference(conferencePojo);
    }

}
