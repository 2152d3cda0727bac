/*
 * Runs once the join permissions are granted. It shows a joining message through the presenter's
 * view and then sends the join request with the stored meeting ID and nickname. It hands itself to
 * CreateConferenceCallback, so that callback can reach the presenter and context when the result
 * arrives.
 */
package com.telnevio.weldefen.main.vp.meeting.join;

import android.content.Context;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.net.api.conference.ConferenceRequests;
import com.yanzhenjie.permission.Action;

import java.util.List;

/**
 * 加入会议动态权限被允许之后的回调对象
 */
class JoinPermissionGrantedListener implements Action<List<String>> {
    /**
     * Package-visible because CreateConferenceCallback reads the presenter and context from here.
     */
    final JoinMeetingPresenter presenter;
    final String meetingId;
    final String nickname;
    final Context context;

    JoinPermissionGrantedListener(JoinMeetingPresenter presenter, String meetingId, String nickname, Context context) {
        this.presenter = presenter;
        this.meetingId = meetingId;
        this.nickname = nickname;
        this.context = context;
    }

    @Override
    public void onAction(List<String> permissions) {
        Logger.info(this.presenter.tag, "onGranted");
        // The loading dialog stays up until onJoinSuccess or onJoinFailed hides it.
        if (this.presenter.view != null) {
            this.presenter.view.showMessage(BasePresenter.getString(R.string.join_ing_meeting));
        }

        // The request is sent even when the view is null, in which case no joining message is
        // shown.
        ConferenceRequests.joinConference(this.meetingId, nickname, new CreateConferenceCallback(this, this.context, false,
                false));
    }
}
