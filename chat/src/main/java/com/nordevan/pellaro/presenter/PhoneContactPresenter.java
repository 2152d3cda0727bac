/*
 * Reads the device's phone numbers and e-mail addresses into one sorted list of PhoneContact
 * entries, then asks the server how each entry relates to the user. loadContacts runs readContacts
 * on a background thread and hands the result to the listener on the UI thread. The screen passes
 * that list to getRelation, which joins e-mail addresses and hashed numbers into one
 * comma-separated key string. phone16Md5 is the hashing rule used both while reading and, with a
 * country code, when querying. The listener is the only state; release() clears it so late results
 * are dropped.
 */
package com.nordevan.pellaro.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.model.PhoneContact;
import com.nordevan.pellaro.retorfit.api.InviteApi;
import com.nordevan.pellaro.retorfit.callback.ApiCallback;
import com.nordevan.pellaro.retorfit.entity.BaseEntity;
import com.nordevan.pellaro.utils.LogUtils;
import com.nordevan.pellaro.utils.PinyinTool;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * The phone book: reads the people with a phone number or e-mail address from Android's contacts provider (one entry
 * per number / address, sorted by pinyin), and asks the server which of them have an account and are friends
 * (api/contact/relation, keyed by e-mail address or by {@link #phone16Md5(String, String)}).
 */
public class PhoneContactPresenter {

    private static final String TAG = "PhoneContactPresenter";

    /**
     * Set by the constructor and cleared by release(); every result path checks it for null before
     * calling back.
     */
    private PhoneContactPresenterListener listener;

    public PhoneContactPresenter(PhoneContactPresenterListener listener) {
        this.listener = listener;
    }

    /** Reads the phone book on a background thread; the list goes to onGetContactsSuccess. */
    public void loadContacts(final Context context) {
        // The read runs on the bolts background pool and the continuation on the UI thread, so the
        // listener is called on the main thread.
        Task.call(new Callable<List<PhoneContact>>() {
            @Override
            public List<PhoneContact> call() {
                return readContacts(context.getApplicationContext());
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<PhoneContact>, Void>() {
            @Override
            public Void then(Task<List<PhoneContact>> task) {
                // A failed read is logged and turned into an empty list, so the screen gets
                // onGetContactsSuccess in both cases.
                if (task.isFaulted()) {
                    LogUtils.e(TAG, "loadContacts: " + task.getError());
                }
                if (listener != null) {
                    listener.onGetContactsSuccess(task.isFaulted() ? new ArrayList<PhoneContact>() : task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** Asks the server for the relation of each contact (key: e-mail address or phone16Md5). */
    public void getRelation(List<PhoneContact> contacts, String countryCode) {
        // A null or empty list sends no request and calls no listener method.
        if (contacts == null || contacts.isEmpty()) {
            return;
        }
        StringBuilder keys = new StringBuilder();
        for (PhoneContact contact : contacts) {
            if (!contact.isEmail()) {
                // Replaces the key that readContacts computed without a country code, so the
                // caller's PhoneContact objects are changed in place and later hold the
                // country-specific key.
                contact.setPhone16Md5(phone16Md5(contact.getPhone(), countryCode));
            }
            String key = contact.isEmail() ? contact.getEmail() : contact.getPhone16Md5();
            // Entries whose key is null or empty, such as a number whose hashing failed, are left
            // out of the request instead of leaving an empty field between commas.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (keys.length() > 0) {
                keys.append(',');
            }
            keys.append(key);
        }
        InviteApi.getContactRelation(keys.toString(), countryCode,
                new ApiCallback<BaseEntity<Map<String, PhoneContact.Relation>>>(VanishApplication.getAppContext(), false, true) {
                    @Override
                    public void onSuccess(BaseEntity<Map<String, PhoneContact.Relation>> entity) {
                        if (listener == null) {
                            return;
                        }
                        // A reply that arrives with a non-success status is reported the same way
                        // as a transport failure.
                        if (entity.getStatus() == ApiCallback.STATUS_SUCCESS) {
                            listener.onGetRelationSuccess(entity.getPayload());
                        } else {
                            listener.onGetRelationFail();
                        }
                    }

                    @Override
                    public void onFail() {
                        if (listener != null) {
                            listener.onGetRelationFail();
                        }
                    }
                });
    }

    public void release() {
        listener = null;
    }

    // ------------------------------------------------------------------ phone book

    static List<PhoneContact> readContacts(Context context) {
        // seen holds each normalized number and address already added, so a number or address
        // listed more than once yields one entry.
        List<PhoneContact> contacts = new ArrayList<PhoneContact>();
        Set<String> seen = new HashSet<String>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // The projection fixes the column order: index 0 is the display name and index 1 the
            // number, read below by position.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // Keeps only digits and '+', so "+1 (555) 010-2000" becomes "+15550102000". This
                // form is the duplicate key and the stored phone, while the raw text is kept as
                // the display format.
                String digits = number.replaceAll("[^0-9+]", "");
                // Set.add returns false for a number already seen, which skips the duplicate.
                if (TextUtils.isEmpty(digits) || !seen.add(digits)) {
                    continue;
                }
                PhoneContact contact = new PhoneContact();
                contact.setUsername(TextUtils.isEmpty(name) ? number : name);
                contact.setPhone(digits);
                contact.setPhoneFormat(number);
                // Hashed without a country code here; getRelation recomputes it with the caller's
                // country code before querying.
                contact.setPhone16Md5(phone16Md5(digits, null));
                String national = digits.startsWith("+") ? digits.substring(1) : digits;
                // A string of at most 18 digits fits in a long, whose maximum has 19 digits, so
                // parseLong cannot overflow; longer strings get no national number. Any '+' left
                // after the first character becomes '0' so parsing does not throw, e.g. "+4912"
                // gives 4912.
                if (national.length() > 0 && national.length() <= 18) {
                    contact.setNationalNumber(Long.parseLong(national.replaceAll("[^0-9]", "0")));
                }
                contact.setEmail(false);
                contacts.add(contact);
            }
        } catch (Exception e) {
            // A failure stops the phone pass but keeps what was added so far, and the e-mail pass
            // below still runs.
            LogUtils.e(TAG, "read phones: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        cursor = null;
        try {
            // Same layout as the phone query: index 0 is the contact's display name and index 1
            // the address.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String address = cursor.getString(1);
                if (TextUtils.isEmpty(address)) {
                    continue;
                }
                address = address.trim().toLowerCase();
                if (!seen.add(address)) {
                    continue;
                }
                PhoneContact contact = new PhoneContact();
                contact.setUsername(TextUtils.isEmpty(name) ? address : name);
                // The String overload stores the address; the boolean overload on the next line
                // marks the entry as an e-mail, which getRelation uses to pick the key.
                contact.setEmail(address);
                contact.setEmail(true);
                contacts.add(contact);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "read e-mails: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Sorting runs once after both passes, so phones and e-mails are interleaved by name.
        sort(contacts);
        return contacts;
    }

    /** Pinyin / sort letter of each contact, sorted A–Z with '#' last. */
    static void sort(List<PhoneContact> contacts) {
        PinyinTool tool = new PinyinTool();
        for (PhoneContact contact : contacts) {
            String name = contact.getUsername() == null ? "" : contact.getUsername();
            String pinyin;
            try {
                pinyin = tool.toPinyin(name);
            } catch (Exception e) {
                // If conversion throws, the upper-cased name is used instead, so sorting still has
                // a key.
                pinyin = name.toUpperCase();
            }
            contact.pinyin = pinyin;
            String first = pinyin.length() > 0 ? pinyin.substring(0, 1) : "#";
            // Only an uppercase letter A–Z becomes the section letter; an empty name, a digit or
            // any other first character maps to '#'.
            contact.sortLetters = first.matches("[A-Z]") ? first : "#";
        }
        Collections.sort(contacts, new Comparator<PhoneContact>() {
            @Override
            public int compare(PhoneContact a, PhoneContact b) {
                boolean aOther = "#".equals(a.sortLetters);
                boolean bOther = "#".equals(b.sortLetters);
                // Contacts in '#' go after all lettered ones. Within a group the order is
                // String.compareTo on pinyin, which is case-sensitive.
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                return a.pinyin.compareTo(b.pinyin);
            }
        });
    }

    /**
     * The key of a phone number: the middle 16 hex digits of the MD5 of its digits (a leading '+' or "00" dropped;
     * a number without them gets the country code in front when one is given).
     */
    public static String phone16Md5(String phone, String countryCode) {
        // A null phone gives a null key, which getRelation then leaves out.
        if (phone == null) {
            return null;
        }
        // Example: "00 44 20 7946" becomes "0044207946", loses its "00" and hashes "44207946".
        // "5550102" with country code "+1" becomes "15550102". The country code is added only when
        // neither international prefix is present.
        String digits = phone.replaceAll("[^0-9+]", "");
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        } else if (digits.startsWith("00")) {
            digits = digits.substring(2);
        } else if (!TextUtils.isEmpty(countryCode)) {
            digits = countryCode.replaceAll("[^0-9]", "") + digits;
        }
        digits = digits.replaceAll("[^0-9]", "");
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(digits.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // Masking with 0xff keeps negative bytes from printing as sign-extended hex, so each
            // byte gives exactly two digits and the 16-byte digest gives 32.
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            // Characters 8 to 23 of the 32 are the middle 16 hex digits, that is, bytes 4 to 11 of
            // the digest.
            return hex.substring(8, 24);
        } catch (Exception e) {
            // Any failure, such as MD5 or UTF-8 being unavailable, returns null instead of
            // throwing.
            return null;
        }
    }

    /**
     * Every method has an empty default, so a screen overrides only the results it shows.
     */
    public interface PhoneContactPresenterListener {
        default void onGetContactsSuccess(List<PhoneContact> list) {
        }

        default void onGetRelationSuccess(Map<String, PhoneContact.Relation> relations) {
        }

        default void onGetRelationFail() {
        }

        default void onInviteSuccess() {
        }

        default void onInviteFail() {
        }
    }
}
