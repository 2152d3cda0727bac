package com.nordevan.pellaro.presenter.callback;

import com.nordevan.pellaro.database.dao.domain.User;

import java.util.List;

/**
 * Results of group operations of the chat presenters; override what is needed.
 */
public interface GroupCallback {

    default void showToast(int messageRes) {
    }

    default void onMembersLoaded(List<User> list, List<String> ekeyList) {
    }

    default void onCountChanged(int num) {
    }

    default void onCanSendUsers(List<User> canSendUsers, List<String> canSendUserCodeList) {
    }

    default void onProgress(int percentage) {
    }
}
