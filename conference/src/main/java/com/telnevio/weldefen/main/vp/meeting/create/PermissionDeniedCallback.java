package com.telnevio.weldefen.main.vp.meeting.create;

import android.app.Activity;
import android.content.Context;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.vp.splash.PermissionDialog;
import com.yanzhenjie.permission.Action;

import java.util.List;

/**
 * Runs when the permission request is refused. It shows the permission dialog and fails the create
 * so the button can be used again.
 */
class PermissionDeniedCallback implements Action<List<String>> {

    final CreateMeetingPresenter presenter;
    final Context context;

    PermissionDeniedCallback(CreateMeetingPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public void onAction(List<String> permissions) {
        Logger.info(presenter.tag, "onDenied");
        PermissionDialog.show((Activity) context, BasePresenter.getString(R.string.storage_microphone_space), true);
        // After the view detaches, only the dialog is shown.
        if (presenter.view != null) {
            presenter.view.onCreateFailed("no permission");
        }
    }
}
