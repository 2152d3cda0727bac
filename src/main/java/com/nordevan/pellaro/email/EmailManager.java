package com.nordevan.pellaro.email;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.AppConfig3;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.model.MultiAccount;
import com.nordevan.pellaro.utils.GsonHelper;
import com.nordevan.pellaro.utils.LogUtils;

import java.util.Map;

/**
 * The user's mailboxes: the configured mail accounts (kept per user in SharedPreferences) and the
 * selected one; the mail pages read the account to connect with IMAP / SMTP.
 */
public class EmailManager {

    private static final String TAG = "EmailManager";
    private static final String PREFS = "email_accounts";

    private static MultiAccount multiAccount;
    private static volatile boolean needRefresh;

    private static SharedPreferences sp() {
        return VanishApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key() {
        return "accounts_" + AppConfig3.getUserCode(VanishApplication.getAppContext());
    }

    /** The accounts of the logged-in user (loaded once). */
    public static synchronized MultiAccount getMultiAccount() {
        if (multiAccount == null) {
            String json = sp().getString(key(), null);
            MultiAccount loaded = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    loaded = GsonHelper.getInstance().getGson().fromJson(json, MultiAccount.class);
                } catch (RuntimeException e) {
                    LogUtils.w(TAG, "load accounts: " + e);
                }
            }
            multiAccount = loaded != null ? loaded : new MultiAccount();
        }
        return multiAccount;
    }

    public static MultiAccount getInstance() {
        return getMultiAccount();
    }

    public static MultiAccount getMailAccountInfo() {
        return getMultiAccount();
    }

    private static synchronized void store() {
        sp().edit().putString(key(), GsonHelper.getInstance().toJson(getMultiAccount())).apply();
    }

    /** The selected account (null when none is configured); reload: read the stored state again. */
    public static synchronized MailAccount getCurrentAccount(boolean reload) {
        if (reload) {
            multiAccount = null;
        }
        return getMultiAccount().getSelectedAccount();
    }

    public static MailAccount getMailAccount(boolean reload) {
        return getCurrentAccount(reload);
    }

    /** The address of the selected account ("" when none). */
    public static String getEmailAccount(boolean reload) {
        MailAccount account = getCurrentAccount(reload);
        return account == null || account.getUserName() == null ? "" : account.getUserName();
    }

    public static boolean hasMailAccount() {
        Map map = getMultiAccount().getMailAccountMap();
        return map != null && !map.isEmpty();
    }

    /** Adds or updates an account; select: it becomes the selected one. */
    public static synchronized void saveMailAccount(MailAccount account, boolean select) {
        if (account == null) {
            return;
        }
        getMultiAccount().addMailAccountToMap(account);
        if (select) {
            getMultiAccount().setCurrentLoginAccountAddress(account.getUserName());
        }
        store();
    }

    public static synchronized boolean removeMailAccount(String address, boolean save) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        MultiAccount m = getMultiAccount();
        m.removeMailAccountFromMap(address);
        if (address.equals(m.getSelectedAccountKey())) {
            m.setCurrentLoginAccountAddress(null);
        }
        if (save) {
            store();
        }
        return true;
    }

    public static boolean removeMailAccountFromMap(String address, boolean save) {
        return removeMailAccount(address, save);
    }

    /** Forgets the account bound to the user's own address. */
    public static void clearEmail(Context context) {
        String bound = AppConfig3.getEmail(context);
        if (!TextUtils.isEmpty(bound)) {
            removeMailAccount(bound, true);
        }
    }

    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    public static boolean isNeedRefresh() {
        return needRefresh;
    }

    /** Forgets the loaded accounts in memory (log out / exit); the stored ones stay with the user. */
    public static synchronized void clear() {
        multiAccount = null;
        needRefresh = false;
    }

    public static void release() {
        clear();
    }
}
