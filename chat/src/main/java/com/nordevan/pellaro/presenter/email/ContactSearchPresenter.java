/*
 * Searches the locally stored users, on a new worker thread, for those with an e-mail address
 * whose user name, memo name or address contains the typed text, ignoring case. The matches, or
 * the failure, are posted to the main thread through ContactSearchCallback. Each call starts its
 * own thread and scans the user list in its stored order until it has MAX matches.
 */
package com.nordevan.pellaro.presenter.email;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nordevan.pellaro.database.DaoManager;
import com.nordevan.pellaro.database.biz.pojo.search.SearchEntityContact;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.impl.LocalDataDao;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Contacts with an e-mail address whose name or address contains the typed text.
 */
public class ContactSearchPresenter {

    /**
     * The most matches one search answers; the scan stops at the twentieth.
     */
    private static final int MAX = 20;

    public interface ContactSearchCallback {
        void onSearchContactSuccess(List<SearchEntityContact> searchEntities);

        void onSearchContactFailed(String error);
    }

    private final ContactSearchCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ContactSearchPresenter(ContactSearchCallback callback) {
        this.callback = callback;
    }

    public void searchContact(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<SearchEntityContact> result = new ArrayList<>();
                    // Empty or null text skips the scan and answers success with an empty list.
                    if (!TextUtils.isEmpty(text)) {
                        // Locale.ROOT keeps lower-casing the same whatever the device language, so
                        // both sides fold alike; e.g. "ANNA" finds the user name "Anna".
                        String needle = text.toLowerCase(Locale.ROOT);
                        for (User user : DaoManager.getDao(LocalDataDao.class).getAllUsers()) {
                            String email = user.getEmail();
                            // Users without an address are never listed, even when their name
                            // matches.
                            if (TextUtils.isEmpty(email)) {
                                continue;
                            }
                            // Null names become empty strings, so they match no non-empty text and
                            // the contact gets empty strings rather than null.
                            String name = user.getUsername() == null ? "" : user.getUsername();
                            String memo = user.getMemoName() == null ? "" : user.getMemoName();
                            if (name.toLowerCase(Locale.ROOT).contains(needle) || memo.toLowerCase(Locale.ROOT).contains(needle)
                                    || email.toLowerCase(Locale.ROOT).contains(needle)) {
                                SearchEntityContact contact = new SearchEntityContact();
                                contact.setCode(user.getCode());
                                contact.setUsername(name);
                                contact.setMemoname(memo);
                                contact.setEmail(email);
                                result.add(contact);
                                if (result.size() >= MAX) {
                                    break;
                                }
                            }
                        }
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSearchContactSuccess(result);
                        }
                    });
                } catch (final RuntimeException e) {
                    // Only runtime failures of the query or the copying are caught. The error text
                    // is "null" when the exception has no message.
                    LogUtils.e("ContactSearchPresenter", "searchContact: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSearchContactFailed(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }, "email-contact-search").start();
    }
}
