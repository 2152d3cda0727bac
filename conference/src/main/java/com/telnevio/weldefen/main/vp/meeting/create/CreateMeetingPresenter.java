package com.telnevio.weldefen.main.vp.meeting.create;

import android.content.Context;
import android.text.TextUtils;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.base.BasePresenter;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.net.api.user.UserRequests;
import com.telnevio.weldefen.main.util.DeviceUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起会议(创建会议)页面 Presenter层
 */
public class CreateMeetingPresenter extends BasePresenter<CreateMeetingView> implements CreateMeetingPresenterContract {

    public CreateMeetingPresenter(CreateMeetingView view) {
        super(view);
    }

    /**
     * Uses the cached ID when present. Otherwise it asks the server, passing the application
     * context rather than the page.
     */
    private void checkUserConfId() {
        Logger.info(tag, "checkUserConfId");
        String userConferenceId = AccountMemory.getInstance().getUserConferenceId();
        if (TextUtils.isEmpty(userConferenceId)) {
            UserRequests.getUserInfo(new UserConfIdCallback(this, BaseApplication.getInstance(), false, true));
        } else {
            if (isViewAttached()) {
                view.showUserConfId(userConferenceId);
            }
        }
    }

    private void fillNickName() {
        if (view != null) {
            view.setNickName(DeviceUtil.getNickname());
        }
    }

    /**
     * 发起会议
     */
    public void startMeeting(Context context, String meetingTopic, String nickname, String userConferenceId) {
        Logger.info(tag, "doClickStartMeetingButton meetingTopic = " + meetingTopic + ",nickname=" + nickname + ",userConferenceId=" + userConferenceId);

        // The creator's own account code is the only entry in the list.
        List<String> accountIds = new ArrayList<>();
        accountIds.add(AccountMemory.getInstance().getCode());
        requestPermissions(context, accountIds, meetingTopic, nickname, userConferenceId);
    }

    /**
     * Fills the nickname first, then the ID, which may arrive later from the server.
     */
    public void initData() {
        fillNickName();
        checkUserConfId();
    }

    /**
     * 权限申请
     */
    private void requestPermissions(final Context context, final List accountIds, final String topic, final String nickName, final String userConfId) {
        // Nothing is sent before the permission result arrives. Granted sends the create request,
        // and denied fails the attempt.
        PermissionRequest request = AndPermission.with(context).runtime()
                .permission(Permission.Group.STORAGE, Permission.Group.MICROPHONE, Permission.Group.CAMERA);
        request.onGranted(new PermissionGrantedCallback(this, accountIds, topic, nickName, userConfId, context));
        request.onDenied(new PermissionDeniedCallback(this, context));
        request.start();
    }
}
