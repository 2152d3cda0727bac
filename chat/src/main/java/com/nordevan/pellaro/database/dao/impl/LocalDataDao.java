/*
 * Reads and writes User rows keyed by user code through DatabaseManager. getUserByCode and
 * saveUser skip empty codes. getUserByType and getLocalDataList load every user sorted by username
 * and then scan or map that list in memory.
 */
package com.nordevan.pellaro.database.dao.impl;

import android.text.TextUtils;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The locally known users (contacts, service accounts; tb_users).
 */
public class LocalDataDao {

    public User getUserByCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        return DatabaseManager.queryById(User.class, code);
    }

    public void saveUser(User user) {
        if (user != null && !TextUtils.isEmpty(user.getCode())) {
            DatabaseManager.insertOrReplace(user);
        }
    }

    public void deleteUser(String code) {
        DatabaseManager.deleteById(User.class, code);
    }

    public List<User> getAllUsers() {
        return DatabaseManager.query(User.class, null, null, "username ASC", null);
    }

    /** The first stored user of this account type (e.g. the service accounts "100" / "200"), or null. */
    public User getUserByType(String accountType) {
        for (User user : getAllUsers()) {
            // The first match in username order wins, and a null type matches nothing.
            if (accountType != null && accountType.equals(user.accountType)) {
                return user;
            }
        }
        return null;
    }

    /** The codes of all stored users. */
    public List<String> getLocalDataList() {
        List<String> codes = new ArrayList<>();
        for (User user : getAllUsers()) {
            // Codes come in username order, and a row with a null code adds a null entry.
            codes.add(user.getCode());
        }
        return codes;
    }

    public void deleteAll() {
        DatabaseManager.deleteAll(User.class);
    }
}
