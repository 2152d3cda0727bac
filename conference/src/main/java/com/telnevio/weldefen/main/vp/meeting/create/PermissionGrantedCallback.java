package com.telnevio.weldefen.main.vp.meeting.create;

import android.content.Context;

import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.net.api.conference.ConferenceRequests;
import com.yanzhenjie.permission.Action;

import java.util.List;

/**
 * Holds the meeting arguments until permission is granted, then sends the create request.
 */
class PermissionGrantedCallback implements Action<List<String>> {

    final CreateMeetingPresenter presenter;
    final List accountIds;
    final String topic;
    final String nickName;
    final String userConfId;
    final Context context;

    PermissionGrantedCallback(CreateMeetingPresenter presenter, List accountIds, String topic, String nickName, String userConfId, Context context) {
        this.presenter = presenter;
        this.accountIds = accountIds;
        this.topic = topic;
        this.nickName = nickName;
        this.userConfId = userConfId;
        this.context = context;
    }

    @Override
    public void onAction(List<String> permissions) {
        Logger.info(presenter.tag, "onGranted");
        if (presenter.view != null) {
            // An empty message shows the loading dialog with no text.
            presenter.view.showMessage("");
        }
        // showMessage and silent are both false for this request.
        ConferenceRequests.createConference(accountIds, topic, nickName, userConfId,
                new CreateConferenceCallback(this, context, false, false));
    }
}
