package com.nordevan.pellaro.cache;

import com.nordevan.pellaro.model.PhoneContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone book entries read by the phone book screens, shared between the list and its search page while they are
 * open (cleared when the list closes).
 */
public class PhoneContactManager {

    private static PhoneContactManager sInstance;

    private final List<PhoneContact> contacts = new ArrayList<PhoneContact>();

    private PhoneContactManager() {
    }

    public static synchronized PhoneContactManager getInstance() {
        if (sInstance == null) {
            sInstance = new PhoneContactManager();
        }
        return sInstance;
    }

    /** The entries (the live list; empty when none were read). */
    public List<PhoneContact> getContacts() {
        return contacts;
    }

    public synchronized void setContacts(List<PhoneContact> list) {
        contacts.clear();
        if (list != null) {
            contacts.addAll(list);
        }
    }

    public synchronized void clear() {
        contacts.clear();
    }
}
