/*
 * Keeps one group's members in a single list that both load paths refill in place, so callers
 * holding it from getMembers see later loads. getCachedMembers asks the presenter for the local
 * table only until a load has succeeded; requestMembers always goes to the server and reports the
 * outcome through its callback. Both paths convert GroupUserRelate rows in fill.
 */
package com.nordevan.pellaro.groupmember;

import android.content.Context;

import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;
import com.nordevan.pellaro.presenter.GroupMemberPresenter;
import com.nordevan.pellaro.retorfit.entity.GroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个群的成员：本地表中的成员（getCachedMembers），或从服务器取得后刷新（requestMembers）。
 * getMembers 返回的列表一直是同一个对象，刷新时原地更新.
 */
public class GroupMemberLoader {

    private final String groupId;
    private final List<GroupMember> members = new ArrayList<>();
    /**
     * Set by fill after any successful load, even a null one; errors leave it unchanged, so a
     * failed local read is tried again on the next getCachedMembers call.
     */
    private boolean loaded;

    public interface GroupMemberLoadCallback {
        void onLoaded(boolean result);
    }

    public GroupMemberLoader(String groupId) {
        this.groupId = groupId;
    }

    /** 当前的成员（同一个列表对象）. */
    public List<GroupMember> getMembers() {
        return members;
    }

    /** 已加载的成员；还没加载过时读本地表. */
    public List<GroupMember> getCachedMembers() {
        if (!loaded) {
            new GroupMemberPresenter(new GroupMemberPresenter.GroupMemberView() {
                @Override
                public void onError(String errorMsg) {
                }

                @Override
                public void onMemberListLoaded(List<GroupUserRelate> list) {
                    fill(list);
                }
            }).loadMembers(groupId, true);
        }
        // Returns at once; the list holds the local rows only if the presenter has already called
        // back by then.
        return members;
    }

    /** 从服务器取成员（同时保存到本地表）. */
    public void requestMembers(Context context, String groupId, boolean showToast, final GroupMemberLoadCallback callback) {
        new GroupMemberPresenter(new GroupMemberPresenter.GroupMemberView() {
            @Override
            public void onError(String errorMsg) {
                if (callback != null) {
                    callback.onLoaded(false);
                }
            }

            @Override
            public void onMemberListLoaded(List<GroupUserRelate> list) {
                fill(list);
                if (callback != null) {
                    callback.onLoaded(true);
                }
            }
        }).requestMembers(context, groupId == null ? this.groupId : groupId, showToast);
    }

    /**
     * Synchronized so two loads finishing together don't interleave clear and add; a null list
     * leaves the members empty.
     */
    private synchronized void fill(List<GroupUserRelate> list) {
        members.clear();
        if (list != null) {
            for (GroupUserRelate relate : list) {
                GroupMember member = new GroupMember();
                member.setCode(relate.getCode());
                // Both the user name and the group name are taken from the row's group name.
                member.setUsername(relate.getUserGroupName());
                member.setUserGroupName(relate.getUserGroupName());
                member.setAvatar(relate.getAvatar());
                member.setLevel(relate.getAdminLevel());
                members.add(member);
            }
        }
        loaded = true;
    }
}
