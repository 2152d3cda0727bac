/*
 * Collects device and user facts for the rest of the app: lower-cased brand and model, OS release,
 * a display nickname, a language tag, a random id and a short digest. getNickname falls back from
 * the account's username to the Bluetooth device name and finally to the app's default nickname,
 * logging a warning on that last step.
 */
package com.telnevio.weldefen.main.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.telnevio.core.base.BaseApplication;
import com.telnevio.core.utils.AppUtils;
import com.telnevio.core.utils.HashUtil;
import com.telnevio.core.utils.Logger;
import com.telnevio.weldefen.main.data.account.AccountMemory;

import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {

    public static String getBrand() {
        return Build.BRAND.toLowerCase();
    }

    public static String getModel() {
        return Build.MODEL.toLowerCase();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads the system secure setting by key; the result may be null or empty, which getNickname
     * checks before using it.
     */
    public static String getBluetoothName() {
        return Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), "bluetooth_name");
    }

    public static String getNickname() {
        // Priority: 1-nickname, 2-bluetooth name, 3-default nickname
        String name = null;
        String username = AccountMemory.getInstance().getUsername();
        if (!TextUtils.isEmpty(username)) {
            name = username;
        } else {
            String deviceName = DeviceUtil.getBluetoothName();
            if (!TextUtils.isEmpty(deviceName)) {
                name = deviceName;
            } else {
                Logger.warn("CommonUtil", "getJoinMeetingNickname getDeviceName is null>warn!");
                name = AppUtils.getDefaultNickname();
            }
        }
        return name;
    }

    /**
     * Returns the bare language code for most locales, for example "en". Chinese locales get the
     * country appended, giving for example "zh-CN" or "zh-TW", and "zh-HK" is folded into "zh-TW".
     */
    public static String getPhoneLanguage(Context ctx) {
        Resources resources = ctx.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            language += "-" + locale.getCountry();
            if (language.equals("zh-HK")) {
                language = "zh-TW";
            }
        }
        Logger.info("CommonUtil", "getPhoneLanguage target=" + language);
        return language;
    }

    /**
     * Builds an 18-character id: the letter a followed by the first 17 hex digits of a random UUID
     * with its dashes removed, so the id always starts with a letter.
     */
    public static String generateRandomId() {
        return "a" + UUID.randomUUID().toString().replace("-", "").substring(0, 17).toLowerCase();
    }

    /**
     * Appends a fixed suffix to the source before hashing and keeps the first 8 characters, so the
     * hash result must be at least 8 characters long or substring throws.
     */
    public static String shortDigest(String source) {
        return HashUtil.hash(source + "YOUR_SALT_HERE").substring(0, 8);
    }

}
