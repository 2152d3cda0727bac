/*
 * Stores the mail do-not-disturb bean as Gson JSON in private preferences. The key holds the
 * current user code, so each user keeps a separate setting.
 */
package com.nordevan.pellaro.cache.notdisturb;

import android.content.Context;

import com.nordevan.pellaro.VanishApplication;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.email.model.NotDistrubBean;
import com.nordevan.pellaro.utils.GsonHelper;

/**
 * The do-not-disturb settings of the mail notices, kept per user.
 */
public class NotDisturbCache {

    private static final String PREFS = "email_not_disturb";

    private static String key(Context context) {
        return "not_disturb_" + SessionConfig.getUserCode(context);
    }

    public static void save(NotDistrubBean bean) {
        // A null bean leaves any stored setting unchanged.
        if (bean == null) {
            return;
        }
        Context context = VanishApplication.getAppContext();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(key(context), GsonHelper.getInstance().toJson(bean)).apply();
    }
}
