/*
 * Keeps each user's local contacts as a JSON array under local_contacts_ plus that user's code.
 * insert, delete and hasContact always act on the logged-in user's list through self(). Each write
 * reads the whole list, edits it and writes it back, and every public method is static
 * synchronized on the class. Stored entries are LocalContact objects built by
 * DatabaseManager.copyFields from the given User and matched by code.
 */
package com.nordevan.pellaro.db;

import com.google.gson.reflect.TypeToken;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.retorfit.entity.LocalContact;
import com.nordevan.pellaro.retorfit.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's local contacts (people invited or added by hand), kept per user as a JSON list in the account
 * database's key/value records.
 */
public class ContactDao {

    private static final String KEY = "local_contacts_";

    public static synchronized List<LocalContact> getLocalContacts(String userCode) {
        String json = DatabaseManager.getValue(KEY + userCode);
        List<LocalContact> list = null;
        if (json != null) {
            try {
                list = DatabaseManager.gson().fromJson(json, new TypeToken<List<LocalContact>>() {
                }.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        return list == null ? new ArrayList<LocalContact>() : list;
    }

    private static String self() {
        String code = SessionConfig.getUserCode();
        // With no logged-in user the code becomes "" rather than null, so the key is the bare
        // prefix instead of one ending in "null".
        return code == null ? "" : code;
    }

    public static synchronized boolean hasContact(String code) {
        for (LocalContact c : getLocalContacts(self())) {
            // A null code never counts as a contact.
            if (code != null && code.equals(c.getCode())) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void insert(User user) {
        if (user == null) {
            return;
        }
        List<LocalContact> list = getLocalContacts(self());
        LocalContact contact = DatabaseManager.copyFields(user, new LocalContact());
        // Walks backward so that removing an index doesn't shift the entries not yet visited.
        // Every older entry with the same code is removed, and a contact with a null code is
        // appended with no removals.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (contact.getCode() != null && contact.getCode().equals(list.get(i).getCode())) {
                list.remove(i);
            }
        }
        list.add(contact);
        DatabaseManager.putValue(KEY + self(), DatabaseManager.gson().toJson(list));
    }

    public static synchronized void delete(String code) {
        List<LocalContact> list = getLocalContacts(self());
        for (int i = list.size() - 1; i >= 0; i--) {
            if (code != null && code.equals(list.get(i).getCode())) {
                list.remove(i);
            }
        }
        // The list is written back even when no entry matched.
        DatabaseManager.putValue(KEY + self(), DatabaseManager.gson().toJson(list));
    }
}
