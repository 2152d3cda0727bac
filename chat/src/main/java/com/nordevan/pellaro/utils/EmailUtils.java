/*
 * Regex and length checks for login accounts and passwords. The aliases delegate to one shared
 * check each, so changing the base method changes every caller.
 */
package com.nordevan.pellaro.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Format checks of accounts: email, phone number, user name, password strength.
 */
public class EmailUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * An optional "+" followed by 5 to 15 digits. isPhone removes spaces and dashes first, so "+1
     * 555-0100" becomes "+15550100" and matches.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{5,15}$");
    /**
     * A letter first, then 3 to 31 letters, digits or underscores, so 4 to 32 characters in all.
     */
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,31}$");

    public static boolean isEmail(String text) {
        // Email input is trimmed before matching; user names are matched as given.
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    public static boolean isPhone(String text) {
        return !TextUtils.isEmpty(text) && PHONE.matcher(text.replace(" ", "").replace("-", "")).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return isPhone(text);
    }

    public static boolean isUsername(String text) {
        return !TextUtils.isEmpty(text) && USERNAME.matcher(text).matches();
    }

    /** Anything one may log in with: email, phone number or user name. */
    public static boolean isAccountFormat(String text) {
        return isEmail(text) || isPhone(text) || isUsername(text);
    }

    /** 6 to 20 characters without spaces. */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 20 && !password.contains(" ");
    }

    public static boolean isPassword(String password) {
        return isValidPassword(password);
    }

    public static boolean isPasswordValid(String password) {
        return isValidPassword(password);
    }

    /**
     * Counts which of four classes appear, from 0 to 4: lower case, upper case, digit, and any
     * other character. For example, "Abc123" gives 3.
     */
    private static int kinds(String s) {
        int k = 0;
        if (s.matches(".*[a-z].*")) {
            k++;
        }
        if (s.matches(".*[A-Z].*")) {
            k++;
        }
        if (s.matches(".*[0-9].*")) {
            k++;
        }
        if (s.matches(".*[^A-Za-z0-9].*")) {
            k++;
        }
        return k;
    }

    public static boolean isPasswordStrong(String password) {
        // Strong needs at least 8 characters and 3 classes, so "Abc123" is only medium. Neither
        // strength check applies the 20-character limit or the no-space rule.
        return password != null && password.length() >= 8 && kinds(password) >= 3;
    }

    public static boolean isPasswordMedium(String password) {
        return password != null && password.length() >= 6 && kinds(password) >= 2;
    }

    public static boolean isPasswordEnough(String password) {
        return isValidPassword(password);
    }
}
