package com.nordevan.pellaro.database;

import android.text.TextUtils;

import com.nordevan.pellaro.database.dao.domain.SecretKey;

/**
 * The account's encryption keys (tb_secret_key, one row per user code).
 */
public class SecretKeyStore {

    /**
     * The stored keys of this user, or null. With refresh the row is read again even when an earlier call found
     * none (the keys may have been written since).
     */
    public static SecretKey loadSecretKey(boolean refresh, String userCode, String deviceCode) {
        if (TextUtils.isEmpty(userCode)) {
            return null;
        }
        return DatabaseManager.queryById(SecretKey.class, userCode);
    }

    public static void saveSecretKey(SecretKey secretKey) {
        if (secretKey != null && !TextUtils.isEmpty(secretKey.getCode())) {
            DatabaseManager.insertOrReplace(secretKey);
        }
    }

    public static void deleteSecretKey(String userCode) {
        DatabaseManager.deleteById(SecretKey.class, userCode);
    }
}
