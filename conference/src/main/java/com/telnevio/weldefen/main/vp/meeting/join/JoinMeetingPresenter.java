package com.telnevio.weldefen.main.vp.meeting.join;

import android.content.Context;
import android.text.TextUtils;

import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.core.view.AlertDialog;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.domain.GoJoinMeetingPageParams;
import com.telnevio.weldefen.main.util.DeviceUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

public class JoinMeetingPresenter extends BasePresenter<JoinMeetingView> implements JoinMeetingPresenterContract {
    /**
     * Built once on first use and reused afterwards, keeping the context from the first call.
     */
    private AlertDialog roomLockedDialog = null;

    public JoinMeetingPresenter(JoinMeetingView view) {
        super(view);
    }

    void showRoomLockedDialog(Context context) {
        Logger.info(this.tag, "showRoomLockedDialog");
        if (this.roomLockedDialog == null) {
            AlertDialog alertDialog = new AlertDialog(context);
            alertDialog.build();
            roomLockedDialog = alertDialog;
            roomLockedDialog.setPositiveButton(BasePresenter.getString(R.string.ok), new DialogOkClickListener(this));
            roomLockedDialog.setTitle(BasePresenter.getString(R.string.room_is_locked));
            roomLockedDialog.setMessage(BasePresenter.getString(R.string.the_meeting_is_locked_please_connect_the_host));
        }
        roomLockedDialog.show();
    }

    /**
     * A null params object or ID is passed on as is. showConferenceId ignores empty values, so the
     * field keeps its text.
     */
    private void fillMeetingId(GoJoinMeetingPageParams pageParams) {
        Logger.info(this.tag, "getMeetingId");
        String conferenceId = null;
        if (pageParams != null) {
            conferenceId = pageParams.getConferenceId();
        }

        if (this.view != null) {
            this.view.showConferenceId(conferenceId);
        }

    }

    private void fillNickname() {
        Logger.info(this.tag, "getNickname");
        String nickName = DeviceUtil.getNickname();
        if (this.view != null) {
            this.view.showNickname(nickName);
        }
    }

    /**
     * Inputs arrive trimmed from the fragment. An empty meeting ID is checked before the nickname,
     * and either one fails at once without a permission request.
     */
    public void joinConference(Context context, String inputMeetId, final String nickname) {
        Logger.info(this.tag, "doJoinConference inputMeetId=" + inputMeetId);
        if (TextUtils.isEmpty(inputMeetId)) {
            Logger.info(this.tag, "doJoinConference inputMeetId is null>error!");
            if (this.view != null) {
                this.view.onJoinFailed("doJoinConference inputMeetId is null>error!");
                return;
            }
            return;
        } else if (TextUtils.isEmpty(nickname)) {
            Logger.info(this.tag, "doJoinConference nickname is null>error!");
            if (this.view != null) {
                this.view.onJoinFailed("doJoinConference nickname is null>error!");
                return;
            }
            return;
        } else {
            // A permission request runs on every join. The granted listener sends the join
            // request, and the denied listener reports failure.
            PermissionRequest request = AndPermission.with(context).runtime().permission(Permission.Group.STORAGE, Permission.Group.MICROPHONE, Permission.Group.CAMERA);
            request.onGranted(new JoinPermissionGrantedListener(this, inputMeetId, nickname, context));
            request.onDenied(new JoinPermissionDeniedListener(this, context));
            request.start();
            return;
        }
    }

    /**
     * 填充会议号与昵称，并初始化输入焦点
     */
    public void initPageData(GoJoinMeetingPageParams pageParams) {

        // The fields must be filled before focus is chosen, because the focus choice depends on
        // which fields are still empty.
        fillMeetingId(pageParams);
        fillNickname();

        if (this.view != null) {
            this.view.initSelectionAndSoftKeyboard();
        }
    }

    public void updateJoinButtonEnable(String conferenceId, String nickname) {
        Logger.info(this.tag, "checkJoinConferenceButtonEnable conferenceId=" + conferenceId + ",nickname=" + nickname);
        // Enabled only when both values are non-empty, with null counting as empty. For example,
        // ID "123" with nickname "" gives false.
        boolean enable = !TextUtils.isEmpty(conferenceId) && !TextUtils.isEmpty(nickname);
        if (this.view != null) {
            this.view.setJoinButtonEnable(enable);
        }
    }
}
