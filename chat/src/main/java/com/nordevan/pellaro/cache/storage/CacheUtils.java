package com.nordevan.pellaro.cache.storage;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.email.model.MultiAccount;
import com.nordevan.pellaro.utils.GsonHelper;

/**
 * Keeps cached objects of the logged-in user as JSON in SharedPreferences.
 */
public class CacheUtils {

    /** The mail accounts, where EmailManager reads them ("email_accounts" / "accounts_" + user). */
    public static void save(MultiAccount multiAccount) {
        if (multiAccount == null) {
            return;
        }
        Context context = VanishApplication.getAppContext();
        context.getSharedPreferences("email_accounts", Context.MODE_PRIVATE).edit()
                .putString("accounts_" + SessionConfig.getUserCode(context), GsonHelper.getInstance().toJson(multiAccount))
                .apply();
    }
}
