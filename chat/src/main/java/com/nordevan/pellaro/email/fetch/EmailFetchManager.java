/*
 * Stores the fetch interval and the new-mail notice switch in a private SharedPreferences file.
 * Each key joins the session's user code with the current account's user name, so every app user
 * and mailbox keeps its own values. Getters fall back to defaults when nothing usable is stored.
 * Setters write with apply, which updates the in-memory preferences at once and persists them in
 * the background.
 */
package com.nordevan.pellaro.email.fetch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.model.FetchTimeInterval;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.utils.GsonHelper;

/**
 * How often the selected mailbox is fetched, and whether new mail is noticed; kept per account.
 */
public class EmailFetchManager {

    private static final String PREFS = "email_fetch";
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile EmailFetchManager instance;

    public static EmailFetchManager getInstance() {
        if (instance == null) {
            synchronized (EmailFetchManager.class) {
                if (instance == null) {
                    instance = new EmailFetchManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences sp() {
        return VanishApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The key is recomputed on each call, so a switch of account or logged-in user changes which
     * stored values every getter and setter sees.
     */
    private String accountKey() {
        MailAccount account = EmailManager.getCurrentAccount(false);
        String address = account == null ? "" : account.getUserName();
        return SessionConfig.getUserCode(VanishApplication.getAppContext()) + "_" + address;
    }

    /** The interval of the selected mailbox (15 minutes when never set). */
    public FetchTimeInterval getFetchTimeInterval() {
        String json = sp().getString("interval_" + accountKey(), null);
        FetchTimeInterval interval = null;
        // Missing, empty and unparsable JSON all end in a fresh FetchTimeInterval; the parse error
        // is swallowed so corrupt data falls back to the default instead of crashing.
        if (!TextUtils.isEmpty(json)) {
            try {
                interval = GsonHelper.getInstance().fromJson(json, FetchTimeInterval.class);
            } catch (com.google.gson.JsonParseException ignored) {
            }
        }
        return interval != null ? interval : new FetchTimeInterval();
    }

    public void setFetchTimeInterval(FetchTimeInterval interval) {
        sp().edit().putString("interval_" + accountKey(), GsonHelper.getInstance().toJson(interval)).apply();
    }

    public boolean isNoticeEnabled() {
        // Notices stay on until they are turned off for this key.
        return sp().getBoolean("notice_" + accountKey(), true);
    }

    public void setNoticeEnabled(boolean enabled) {
        sp().edit().putBoolean("notice_" + accountKey(), enabled).apply();
    }
}
