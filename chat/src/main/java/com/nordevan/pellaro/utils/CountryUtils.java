/*
 * Looks up countries in the calling-code string array and formats phone numbers typed by the user.
 * Each array entry is split on '*' into name, calling code and an optional flag name, and a lookup
 * scans the entries in order and returns the first match. The local country comes from the SIM,
 * then the network, then the default locale. Number formatting keeps only digits and regroups them
 * with spaces, and the many format and read methods are aliases.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.country.CountryModel;

import java.util.Locale;

/**
 * Countries of the calling-code list (R.array.country_list, "name*area[*flag]") and phone-number
 * formatting in groups of 3-4-4 digits.
 */
public class CountryUtils {

    /** Calling codes for which invitations go out without the country code. */
    private static final String[] INVITE_WITHOUT_CODE = {};

    private static CountryModel parse(String line) {
        // The '*' is escaped because split takes a regular expression; "Germany*49*de" gives name
        // Germany, code 49 and flag de.
        String[] parts = line.split("\\*");
        // Entries without a calling code yield null and are skipped by the lookup.
        if (parts.length < 2) {
            return null;
        }
        CountryModel model = new CountryModel();
        model.setCountryName(parts[0]);
        model.setAreaNumber(parts[1]);
        if (parts.length >= 3) {
            model.setFlag(parts[2]);
        }
        return model;
    }

    /** The country of an ISO 3166 code (e.g. "DE"), matched by its English name; null when not listed. */
    public static CountryModel getCountryByIso(Context context, String iso) {
        if (context == null || TextUtils.isEmpty(iso)) {
            return null;
        }
        // The ISO code becomes its English country name, so "de" turns into "Germany"; an entry
        // matches by that name, ignoring case, or by a flag equal to the code.
        String name = new Locale("", iso.toUpperCase(Locale.US)).getDisplayCountry(Locale.ENGLISH);
        for (String line : context.getResources().getStringArray(R.array.country_list)) {
            CountryModel m = parse(line);
            if (m == null) {
                continue;
            }
            if (m.getCountryName().equalsIgnoreCase(name)
                    || iso.equalsIgnoreCase(m.getFlag())) {
                return m;
            }
        }
        return null;
    }

    public static CountryModel getCountryByCode(Context context, String iso) {
        return getCountryByIso(context, iso);
    }

    /** The country of the SIM card, else of the network, else of the locale. */
    public static CountryModel getSimCountry(Context context) {
        if (context == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        // The network's code is tried only when the SIM reports none.
        if (TextUtils.isEmpty(iso) && tm != null) {
            iso = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            return null;
        }
        return getCountryByIso(context, iso);
    }

    public static CountryModel getLocalCountry(Context context) {
        CountryModel m = getSimCountry(context);
        if (m == null) {
            // A locale without a country gives an empty code, and the lookup then returns null.
            m = getCountryByIso(context, Locale.getDefault().getCountry());
        }
        return m;
    }

    public static int getFlagResId(Context context, String flag) {
        if (context == null || TextUtils.isEmpty(flag)) {
            return 0;
        }
        // Flag names become lowercase drawable names in this package; getIdentifier returns 0 when
        // none exists.
        return context.getResources().getIdentifier(flag.toLowerCase(Locale.US), "drawable", context.getPackageName());
    }

    /** The calling code shown in the view, without "+" and spaces. */
    public static String getCountryCode(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        // For example "+ 49" becomes "49".
        return view.getText().toString().replace("+", "").replace(" ", "").trim();
    }

    public static String getAreaCode(TextView view) {
        return getCountryCode(view);
    }

    public static String readCountryCode(TextView view) {
        return getCountryCode(view);
    }

    /** Only the digits of the number. */
    public static String extractPhoneNumber(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /** digitsOnly: the bare digits; else the number as shown (grouped). */
    public static String getPhoneNumber(boolean digitsOnly, EditText edit) {
        String text = edit == null || edit.getText() == null ? "" : edit.getText().toString();
        // The shown text is only trimmed, so it keeps the grouping spaces.
        return digitsOnly ? extractPhoneNumber(text) : text.trim();
    }

    public static String readPhoneNumber(boolean digitsOnly, EditText edit) {
        return getPhoneNumber(digitsOnly, edit);
    }

    /** Groups the digits 3-4-4 with spaces, e.g. "13812345678" -> "138 1234 5678". */
    public static String formatPhoneNumber(String text) {
        String digits = extractPhoneNumber(text);
        // Up to three digits stay ungrouped; longer input adds a group every four digits after the
        // first three, so "1381" becomes "138 1" and the 12 digits "138123456789" become "138 1234
        // 5678 9".
        if (digits.length() <= 3) {
            return digits;
        }
        StringBuilder sb = new StringBuilder(digits.substring(0, 3));
        for (int i = 3; i < digits.length(); i += 4) {
            sb.append(' ').append(digits, i, Math.min(i + 4, digits.length()));
        }
        return sb.toString();
    }

    public static String formatPhone(String text) {
        return formatPhoneNumber(text);
    }

    public static String formatMobile(String text) {
        if (text != null && text.contains("@")) {
            // Text containing "@" is returned unchanged, so e-mail addresses are not stripped to
            // digits.
            return text;
        }
        return formatPhoneNumber(text);
    }

    public static String formatInput(String text) {
        return formatPhoneNumber(text);
    }

    public static String formatPhoneInput(String text) {
        return formatPhoneNumber(text);
    }

    /** Writes the formatted text into the field with the cursor at its end. */
    public static void applyFormattedText(String text, EditText edit) {
        if (edit == null) {
            return;
        }
        edit.setText(text);
        // A null text leaves the cursor at 0.
        edit.setSelection(text == null ? 0 : text.length());
    }

    public static void setPhoneNumber(String text, EditText edit) {
        applyFormattedText(text, edit);
    }

    public static boolean isPhoneInviteUnsupported(String countryCode) {
        // Compares against INVITE_WITHOUT_CODE, which is declared empty.
        return ArrayUtils.contains(INVITE_WITHOUT_CODE, countryCode);
    }
}
