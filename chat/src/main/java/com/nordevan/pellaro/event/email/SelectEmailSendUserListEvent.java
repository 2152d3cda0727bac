package com.nordevan.pellaro.event.email;

import android.os.Bundle;

import com.nordevan.pellaro.database.dao.domain.User;

import java.util.List;

/** Users picked for an address field of the mail being written (the bundle names the field). */
public class SelectEmailSendUserListEvent {
    private final List<User> userList;
    private final Bundle bundle;

    public SelectEmailSendUserListEvent(List<User> userList, Bundle bundle) {
        this.userList = userList;
        this.bundle = bundle;
    }

    public List<User> getUserList() {
        return userList;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
