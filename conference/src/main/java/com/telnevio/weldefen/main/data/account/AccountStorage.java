/*
 * Persists the account as one object under the key "account" through SharedPreferenceUtils, in an
 * account folder beneath the app directory that is created when missing. Loading returns null when
 * nothing is stored or when the stored object is not an Account.
 */
package com.telnevio.weldefen.main.data.account;

import android.content.Context;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.cache.SharedPreferenceUtils;
import com.telnevio.core.utils.FileUtils;

import java.io.File;

public class AccountStorage {

    private static File getAccountDir(Context context) {
        File rootDir = FileUtils.getAppDir(context);
        File accountDir = new File(rootDir, File.separator + "account");
        if (!accountDir.exists())
            accountDir.mkdirs();
        return accountDir;
    }

    private static File getDefaultAccountDir() {
        return getAccountDir(BaseApplication.getInstance());
    }

    public static void saveAccount(Account account) {
        SharedPreferenceUtils.with(getDefaultAccountDir()).put("account", account, -1141367296);
    }

    public static Account loadAccount() {
        Object o = SharedPreferenceUtils.with(getDefaultAccountDir()).getAsObject("account");
        // instanceof already rejects null, so a missing entry also yields null.
        if (o != null && (o instanceof Account)) {
            return (Account) o;
        }
        else {
            return null;
        }
    }
}
