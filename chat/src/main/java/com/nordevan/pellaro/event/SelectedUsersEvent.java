package com.nordevan.pellaro.event;

import com.nordevan.pellaro.database.dao.domain.User;

import java.util.List;

/**
 * The users picked on the user picker (e.g. for the do-not-disturb white list).
 */
public class SelectedUsersEvent {

    private final List<User> users;

    public SelectedUsersEvent(List<User> users) {
        this.users = users;
    }

    public List<User> getUsers() {
        return users;
    }
}
