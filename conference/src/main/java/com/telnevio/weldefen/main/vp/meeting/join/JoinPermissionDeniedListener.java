/*
 * Runs when the permissions needed to join are refused. It shows the permission dialog on the
 * stored context, then reports a failed join through the presenter's view. That view hides loading
 * and clears the in-progress flag.
 */
package com.telnevio.weldefen.main.vp.meeting.join;

import android.app.Activity;
import android.content.Context;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.vp.splash.PermissionDialog;
import com.yanzhenjie.permission.Action;

import java.util.List;

/**
 * 加入会议动态权限被拒绝之后的回调
 */
class JoinPermissionDeniedListener implements Action<List<String>> {
    private final JoinMeetingPresenter presenter;
    private final Context context;

    JoinPermissionDeniedListener(JoinMeetingPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public void onAction(List<String> permissions) {
        Logger.info(this.presenter.tag, "onDenied");
        // The context is cast to Activity, so this listener must be built with an Activity.
        PermissionDialog.show((Activity) context, BasePresenter.getString(R.string.storage_microphone_space), false);
        // With no view on the presenter, no failure is reported and isJoinConferencing keeps its
        // value.
        if (this.presenter.view != null) {
            this.presenter.view.onJoinFailed("no permission");
        }
    }
}
