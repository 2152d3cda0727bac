package com.nordevan.pellaro.event;

import com.nordevan.pellaro.database.dao.domain.User;

import java.util.Map;

/** Users picked as addresses of the mail being written (type = the address field). */
public class EmailToAddressEvent {
    private final int type;
    private final Map<String, User> userMap;

    public EmailToAddressEvent(int type, Map<String, User> userMap) {
        this.type = type;
        this.userMap = userMap;
    }

    public int getType() {
        return type;
    }

    public Map<String, User> getUserMap() {
        return userMap;
    }
}
