package com.weldefen.vp.meeting.inconf.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weldefen.data.entity.GoConfPageParams;
import com.weldefen.data.invite.InviteHelper;
import com.weldefen.vp.meeting.inconf.participantchat.ParticipantChatActivity;

/**
 * The in-meeting title bar: the meeting's name and head count, its invite id, the host, the
 * participants page and inviting others.
 */
public class TitleBarPresenter {

    public interface TitleBarCallback {
        void onInviteIdChanged(String inviteId);

        void onTitleChanged(String confName, int participantCount);

        void onHostNameChanged(String hostName);
    }

    private final TitleBarCallback callback;
    private GoConfPageParams pageParams;

    public TitleBarPresenter(TitleBarCallback callback) {
        this.callback = callback;
    }

    public void bindPageParams(GoConfPageParams params) {
        this.pageParams = params;
        if (params == null || callback == null) {
            return;
        }
        callback.onTitleChanged(params.getConfName(), params.getDefaultParticipantCount());
        callback.onInviteIdChanged(params.getConfInviteId());
        callback.onHostNameChanged(params.getConfHostName());
    }

    /** Opens the participants and chat page of this meeting. */
    public void showParticipants(Activity activity) {
        if (activity == null || pageParams == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(GoConfPageParams.GO_CONF_PAGE_PARAMS, pageParams);
        Intent intent = new Intent(activity, ParticipantChatActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public void showInviteDialog(Activity activity, String confName, String confInviteId) {
        if (activity == null) {
            return;
        }
        InviteHelper.inviteToConference(activity, confName, confInviteId);
    }
}
