package com.nordevan.pellaro.presenter.group;

import com.nordevan.pellaro.database.dao.domain.User;

import java.util.List;

/**
 * 聊天室收到的群成员/可发送成员结果回调（聊天页面实现）。各页面只重写自己关心的方法.
 */
public interface GroupCallback extends com.nordevan.pellaro.presenter.callback.GroupCallback {

    /**
     * 成员变化：被删除的成员和新加入成员的code.
     */
    default void onMembersChanged(List<User> deleteMembers, List<String> addCodes) {
    }

    /**
     * 选出的成员及其code.
     */
    default void onUsersSelected(List<User> userList, List<String> selectRemoteCodeList) {
    }

    /**
     * 群内可发送的成员和不在群内的成员code.
     */
    default void onCanSendUserCodeList(List<User> inGroupList, List<String> notInGroupList) {
    }
}
