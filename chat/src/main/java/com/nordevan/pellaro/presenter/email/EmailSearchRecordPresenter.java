/*
 * Keeps the signed-in user's recent mail search texts in SharedPreferences as a JSON list, newest
 * first and capped at MAX entries. Each public method reads or rewrites that list and answers
 * through the callback synchronously on the calling thread. load always returns a fresh mutable
 * list, so callers can edit it before store writes it back.
 */
package com.nordevan.pellaro.presenter.email;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.model.email.EmailSearchRecord;
import com.nordevan.pellaro.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's recent mail searches (newest first, at most 10), kept locally.
 */
public class EmailSearchRecordPresenter {

    private static final int MAX = 10;

    public interface EmailSearchRecordCallback {
        void onGetEmailSearchRecordListFailed(String error);

        void onGetEmailSearchRecordListSuccess(List<EmailSearchRecord> emailSearchRecords);

        void onAddEmailSearchRecordFailed(String error);

        void onAddEmailSearchRecordSuccess(List<EmailSearchRecord> emailSearchRecords);

        void onDeleteEmailSearchRecordFailed(String error);

        void onDeleteEmailSearchRecordSuccess(List<EmailSearchRecord> emailSearchRecords);
    }

    private final EmailSearchRecordCallback callback;

    public EmailSearchRecordPresenter(EmailSearchRecordCallback callback) {
        this.callback = callback;
    }

    private static SharedPreferences sp() {
        // A single preferences file shared by all users; key() separates their lists.
        return VanishApplication.getAppContext().getSharedPreferences("email_search_record", Context.MODE_PRIVATE);
    }

    private static String key() {
        // The user code is part of the key, so after a change of account the other user's records
        // are not shown.
        return "records_" + SessionConfig.getUserCode(VanishApplication.getAppContext());
    }

    private static List<EmailSearchRecord> load() {
        String json = sp().getString(key(), null);
        List<EmailSearchRecord> list = TextUtils.isEmpty(json) ? null
                : GsonHelper.getInstance().fromJsonList(json, EmailSearchRecord.class);
        // A missing or empty value, or a parse that yields null, gives an empty list. Otherwise
        // the parsed list is copied into a new ArrayList so it can be changed.
        return list == null ? new ArrayList<EmailSearchRecord>() : new ArrayList<>(list);
    }

    private static void store(List<EmailSearchRecord> list) {
        // apply() updates the in-memory preferences at once and writes the disk file in the
        // background.
        sp().edit().putString(key(), GsonHelper.getInstance().toJson(list)).apply();
    }

    public void getEmailSearchRecordList() {
        callback.onGetEmailSearchRecordListSuccess(load());
    }

    /**
     * The list is reloaded from storage rather than taken from records, so the stored order wins.
     */
    public void addEmailSearchRecord(String searchContent, List<EmailSearchRecord> records) {
        if (TextUtils.isEmpty(searchContent)) {
            callback.onAddEmailSearchRecordFailed("empty search");
            return;
        }
        List<EmailSearchRecord> list = load();
        // Walks backwards so that a removal does not shift entries not yet checked; every earlier
        // copy of the text is dropped.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (searchContent.equals(list.get(i).getSearchRecord())) {
                list.remove(i);
            }
        }
        // Re-adding a text moves it to the front. With ten entries, adding an existing one keeps
        // ten, while adding a new one makes eleven and the oldest, last entry is dropped.
        list.add(0, new EmailSearchRecord(searchContent));
        while (list.size() > MAX) {
            list.remove(list.size() - 1);
        }
        store(list);
        callback.onAddEmailSearchRecordSuccess(list);
    }

    public void deleteEmailSearchRecord(List<EmailSearchRecord> records, int position) {
        if (records == null || position < 0 || position >= records.size()) {
            callback.onDeleteEmailSearchRecordFailed("no such record");
            return;
        }
        // Works on a copy of the screen's list, which is then stored as a whole, so the caller's
        // own list is left unchanged.
        List<EmailSearchRecord> list = new ArrayList<>(records);
        list.remove(position);
        store(list);
        callback.onDeleteEmailSearchRecordSuccess(list);
    }
}
