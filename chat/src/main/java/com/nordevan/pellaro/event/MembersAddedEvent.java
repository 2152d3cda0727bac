package com.nordevan.pellaro.event;

import com.nordevan.pellaro.database.dao.domain.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posted when members were picked for a group being created, keyed by user code.
 */
public class MembersAddedEvent {

    private Map<String, User> users;

    public MembersAddedEvent(Map<String, User> users) {
        this.users = users != null ? users : new LinkedHashMap<String, User>();
    }

    public Map<String, User> getUsers() {
        return users;
    }
}
