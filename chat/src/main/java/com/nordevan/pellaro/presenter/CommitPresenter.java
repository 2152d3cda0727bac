package com.nordevan.pellaro.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.nordevan.pellaro.cache.ChatSettingsManager;
import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.core.forward.ForwardHelper;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.CommitFinishedEvent;
import com.nordevan.pellaro.retorfit.api.GroupApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Commits the members picked on the picker pages (GroupSelectState): added to the group named by
 * the picker's "group_id" extra, or made into a new group.
 */
public class CommitPresenter {

    /** Progress and result of a commit; override what is needed. */
    public abstract static class CommitCallback {
        public void onCommitStart() {
        }

        public void onCommitSuccess() {
        }

        public void onCommitSuccess(int targetType) {
        }

        public void onCommitResult(int result) {
        }

        public void onCommitFailed(String errorMsg) {
        }

        public void onCommitFailed(int errorCode) {
        }

        public void onCommitError(String error) {
        }

        public void onCommitError(int type) {
        }

        public void onCommitFinished() {
        }
    }

    private CommitCallback callback;

    public CommitPresenter(CommitCallback callback) {
        this.callback = callback;
    }

    private static String groupId() {
        Bundle b = GroupSelectState.bundle != null ? GroupSelectState.bundle : GroupSelectState.extras;
        return b == null ? null : b.getString("group_id");
    }

    /** Picker of the do-not-disturb white list: the picked people go back, no group is made. */
    public static final int FROM_NOT_DISTURB_WHITE_LIST = 19;

    /** Picker of a new group's members (group list, category page): the picked people go to the new group's page. */
    public static final int FROM_NEW_GROUP = 2;

    /** Pickers of more members on the new group's page (group type 1, group type 2). */
    public static final int FROM_NEW_GROUP_MORE = 3;
    public static final int FROM_NEW_GROUP_MORE_2 = 12;

    /** Picker of e-mail recipients: the picked people go to the write page, no group is made. */
    public static final int FROM_EMAIL_RECIPIENTS = 15;

    /** Picker of the mass-send page's recipients: the page takes the whole selection (those it handed in and those picked). */
    public static final int FROM_MASS_SEND = 9;

    /** Picker of a share handed in by another app (CheckShareJumpActi): the saved share goes to the picked people or groups. */
    public static final int FROM_SHARE = 8;

    /** Picker of the person whose contact card a chat sends (the room named in the bundle). */
    public static final int FROM_CONTACT_CARD = 20;

    /** Picker of the team's add-member page ("Contacts"): the picked people are invited into its department. */
    public static final int FROM_TEAM_INVITE = 1;

    /** Member picker of the team admins' page: the picked members become team admins. */
    public static final int FROM_TEAM_ADMIN = 4;
    /** Picker of the people a cloud file is forwarded to (cloud drive, file page): the file ("file_data") goes to each. */
    public static final int FROM_CLOUD_FILE_FORWARD = 13;

    public void commit(Context context) {
        List<String> codes = new ArrayList<>();
        List<User> picked = new ArrayList<>();
        for (User u : GroupSelectState.getSelectedItems()) {
            if (u.getCode() != null && !GroupSelectState.isPreselected(u.getCode())) {
                codes.add(u.getCode());
                picked.add(u);
            }
        }
        if (callback != null) {
            callback.onCommitStart();
        }
        if (GroupSelectState.fromType == FROM_MASS_SEND) {
            EventBus.getDefault().post(new com.nordevan.pellaro.event.RefreshUserListEvent());
            done(true, null);
            return;
        }
        if (codes.isEmpty()) {
            done(true, null);
            return;
        }
        if (GroupSelectState.fromType == FROM_EMAIL_RECIPIENTS) {
            // The write page appends them to the address field named in the bundle.
            EventBus.getDefault().post(new com.nordevan.pellaro.event.email.SelectEmailSendUserListEvent(picked,
                    GroupSelectState.bundle));
            done(true, null);
            return;
        }
        ChatSettingsManager.ShareData share = ChatSettingsManager.getInstance().getShareData();
        if (GroupSelectState.fromType == FROM_SHARE && share == null) {
            done(false, null);
            return;
        }
        if (GroupSelectState.fromType == FROM_SHARE && share != null) {
            // Its text, or else each of its files, goes out as a message, then the saved share is cleared.
            ChatSettingsManager.getInstance().setShareData(null);
            ForwardHelper.updateReceivers(null, new ArrayList<Object>(picked));
            if (!TextUtils.isEmpty(share.getContent())) {
                ForwardHelper.send(null, ForwardHelper.TYPE_TEXT, false, new ForwardHelper.ForwardContent(share.getContent()));
            } else {
                for (String path : share.getFilePaths()) {
                    ForwardHelper.send(null, ForwardHelper.TYPE_FILE, false, new ForwardHelper.ForwardContent(path));
                }
            }
            done(true, null);
            return;
        }
        if (GroupSelectState.fromType == FROM_CONTACT_CARD) {
            Bundle room = GroupSelectState.bundle;
            new BurnMsgPresenter((Object) null).sendCardMsg(room.getString("remote_code"), room.getString("remote_name"),
                    room.getString("group_code"), room.getInt("burn"), room.getInt("level"), picked.get(0).getCode(),
                    picked.get(0).getShowName());
            done(true, null);
            return;
        }
        if (GroupSelectState.fromType == FROM_CLOUD_FILE_FORWARD) {
            com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo file = (com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo)
                    GroupSelectState.bundle.getSerializable("file_data");
            forwardCloudFile(java.util.Collections.singletonMap(file.getFile_id(), file), picked, 0);
            // the picker closes now, as for the other sends: left open, its next tap sent the file again
            done(true, null);
            return;
        }
        if (GroupSelectState.fromType == FROM_NOT_DISTURB_WHITE_LIST) {
            EventBus.getDefault().post(new com.nordevan.pellaro.event.SelectedUsersEvent(picked));
            done(true, null);
            return;
        }
        if (GroupSelectState.fromType == FROM_NEW_GROUP) {
            // The new group's settings page takes the picked people and the own user, then creates it.
            java.util.HashMap<String, User> users = new java.util.HashMap<>();
            users.put(com.nordevan.pellaro.manager.UserManager.getInstance().getUserCode(),
                    com.nordevan.pellaro.manager.UserManager.getInstance().getCurrentUser());
            for (User u : picked) {
                users.put(u.getCode(), u);
            }
            com.nordevan.pellaro.activity.group.GroupCreateActivity.launch(context, GroupSelectState.bundle, users);
            done(true, null);
            return;
        }
        if (GroupSelectState.fromType == FROM_NEW_GROUP_MORE || GroupSelectState.fromType == FROM_NEW_GROUP_MORE_2) {
            // Added on the new group's page (GroupCreateActivity), which keeps them until it creates the group.
            Map<String, User> users = new java.util.LinkedHashMap<>();
            for (User u : picked) {
                users.put(u.getCode(), u);
            }
            EventBus.getDefault().post(new com.nordevan.pellaro.event.MembersAddedEvent(users));
            done(true, null);
            return;
        }
        if (GroupSelectState.fromType == FROM_TEAM_INVITE) {
            // each gets the department's invitation by user code, as from the team's phone book page
            String deptId = GroupSelectState.bundle.getString("dept_id");
            String deviceId = com.nordevan.pellaro.utils.DeviceUtils.getDeviceId(context);
            commitEach(context, codes, (code, cb) -> com.nordevan.pellaro.retorfit.api.InviteApi.inviteContact(code,
                    com.nordevan.pellaro.presenter.invite.InvitePresenter.TYPE_CODE, null, deviceId, deptId, cb), null);
            return;
        }
        if (GroupSelectState.fromType == FROM_TEAM_ADMIN) {
            // the team settings reload their admins, which the admin list page shows
            String teamId = GroupSelectState.bundle.getString("parentId");
            commitEach(context, codes, (code, cb) -> com.nordevan.pellaro.retorfit.api.DeptApi.setTeamAdmin(teamId,
                    code, teamId, 1, cb), new com.nordevan.pellaro.event.RefreshTeamEvent());
            return;
        }
        String members = TextUtils.join(",", codes);
        String groupId = groupId();
        if (GroupSelectState.fromType == 16 || GroupSelectState.fromType == 17) {
            commitCategory(context, members);
            return;
        }
        if (!TextUtils.isEmpty(groupId)) {
            GroupApi.updateGroupMembers(groupId, members, new ApiCallback<BaseEntity<Map<String, String>>>(context, false, false) {
                @Override
                public void onSuccess(BaseEntity<Map<String, String>> entity) {
                    boolean ok = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS;
                    if (ok) {
                        // a running meeting of the group invites them, at the member list's reload
                        EventBus.getDefault().post(new com.nordevan.pellaro.event.EventInviteCodes(codes));
                        // the open member list re-reads the stored members: the group's members are stored first
                        new GroupMemberPresenter(new GroupMemberPresenter.GroupMemberView() {
                            @Override
                            public void onMemberListLoaded(List<GroupUserRelate> members) {
                                EventBus.getDefault().post(new com.nordevan.pellaro.event.GroupChangeEvent(1, groupId, null));
                            }
                        }).requestMembers(context, groupId, false);
                    }
                    done(ok, entity == null ? null : entity.getMsg());
                }

                @Override
                public void onFail() {
                    done(false, null);
                }
            });
        } else {
            GroupApi.createGroup("", 0, 0, 0, members, "", "", "", 0, null, "", "",
                    new ApiCallback<BaseEntity<Group>>(context, false, false) {
                        @Override
                        public void onSuccess(BaseEntity<Group> entity) {
                            done(entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS, entity == null ? null : entity.getMsg());
                        }

                        @Override
                        public void onFail() {
                            done(false, null);
                        }
                    });
        }
    }

    /** Sends the cloud file into the chat of each picked person or group, one after the other, as file messages. */
    private void forwardCloudFile(final Map<String, com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo> files,
                                  final List<User> users, final int index) {
        if (index == users.size()) {
            return;
        }
        new com.nordevan.pellaro.presenter.cloud.ForwardPresenter(new com.nordevan.pellaro.presenter.cloud.ForwardPresenter.ForwardListener() {
            @Override
            public void onSuccess() {
                forwardCloudFile(files, users, index + 1);
            }

            @Override
            public void onFailure(String message) {
                if (callback == null) {
                    // the picker closed at the send (its callback dropped): the failure is told without it
                    com.nordevan.pellaro.utils.ToastUtils.show(message);
                }
                done(false, message);
            }
        }).forward(files, users.get(index));
    }

    /** 16: add the picked groups to the category of the picker, 17: take them out of it. */
    private void commitCategory(Context context, String groupIds) {
        Bundle b = GroupSelectState.bundle;
        Object pojo = b == null ? null : b.getSerializable("group_category_common_pojo");
        if (!(pojo instanceof com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo)) {
            done(false, null);
            return;
        }
        String cateId = String.valueOf(((com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo) pojo).getId());
        ApiCallback<BaseEntity<Object>> cb = new ApiCallback<BaseEntity<Object>>(context, false, false) {
            @Override
            public void onSuccess(BaseEntity<Object> entity) {
                boolean ok = entity != null && entity.getStatus() == ApiCallback.STATUS_SUCCESS;
                if (ok) {
                    EventBus.getDefault().post(new com.nordevan.pellaro.event.category.GroupRefreshEvent(1));
                }
                done(ok, entity == null ? null : entity.getMsg());
            }

            @Override
            public void onFail() {
                done(false, null);
            }
        };
        if (GroupSelectState.fromType == 16) {
            GroupApi.addGroupsToCategory(cateId, groupIds, cb);
        } else {
            GroupApi.removeGroupsFromCategory(cateId, groupIds, cb);
        }
    }

    /**
     * One request per picked code; done once each is answered, ok when none was refused (msg: the last refusal's);
     * when ok the event (if any) is posted first.
     */
    private void commitEach(Context context, List<String> codes,
            java.util.function.BiConsumer<String, ApiCallback<BaseEntity<Object>>> request, Object event) {
        int[] left = {codes.size()};
        String[] refusal = {null};
        boolean[] failed = {false};
        for (String code : codes) {
            request.accept(code, new ApiCallback<BaseEntity<Object>>(context, false, false) {
                @Override
                public void onSuccess(BaseEntity<Object> entity) {
                    if (entity.getStatus() != ApiCallback.STATUS_SUCCESS) {
                        failed[0] = true;
                        refusal[0] = entity.getMsg();
                    }
                    answered();
                }

                @Override
                public void onFail() {
                    failed[0] = true;
                    answered();
                }

                private void answered() {
                    if (--left[0] == 0) {
                        if (!failed[0] && event != null) {
                            EventBus.getDefault().post(event);
                        }
                        done(!failed[0], refusal[0]);
                    }
                }
            });
        }
    }

    private void done(boolean ok, String msg) {
        if (ok) {
            EventBus.getDefault().post(new CommitFinishedEvent());
        }
        if (callback == null) {
            return;
        }
        if (ok) {
            callback.onCommitSuccess();
            callback.onCommitSuccess(GroupSelectState.fromType);
            callback.onCommitResult(0);
        } else {
            callback.onCommitFailed(msg == null ? "" : msg);
            callback.onCommitError(msg == null ? "" : msg);
            callback.onCommitResult(1);
        }
        callback.onCommitFinished();
    }

    public void destroy() {
        callback = null;
    }

    public void release() {
        callback = null;
    }
}
