/*
 * Looks up a CountryModel in the CountryCodes string array. Each entry is split on commas, with
 * field 0 as the area number and field 1 as the country code. A match can come from the SIM's
 * country or from a given code. The flag is stored as the lowercase code, which getFlagResId then
 * uses as a drawable name.
 */
package com.telnevio.core.country;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telnevio.core.R;
import com.telnevio.core.utils.Logger;

public class CountryUtils {
    public static CountryModel getCurrentCountry(Context context) {
        String countryId = getSimCountryCode(context);
        Logger.log("CountryUtil", "CountryID--->>>" + countryId);
        // An empty code, such as when the SIM gives none or the lookup failed, means no country.
        if (TextUtils.isEmpty(countryId))
            return null;

        CountryModel item = null;
        String[] mCountryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (int j = 0; j < mCountryCodes.length; j++) {
            String[] country = mCountryCodes[j].split(",");
            // The first matching entry wins. Every entry must have at least two comma-separated
            // fields, or the index access throws. The country name is not filled in.
            if (country[1].trim().equals(countryId.trim())) {
                item = new CountryModel();
                item.setAreaNumber(country[0]);
                item.setFlag(country[1].toLowerCase());
                break;
            }
        }
        return item;
    }

    public static CountryModel getCountryByCode(Context context, String code) {
        if (TextUtils.isEmpty(code))
            return null;
        // Uppercased so that input such as "us" matches the uppercase entries that SIM lookups are
        // compared against.
        code = code.toUpperCase();

        CountryModel item = null;
        String[] mCountryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (int j = 0; j < mCountryCodes.length; j++) {
            String[] country = mCountryCodes[j].split(",");
            if (country[1].trim().equals(code.trim())) {
                item = new CountryModel();
                item.setAreaNumber(country[0]);
                item.setFlag(country[1].toLowerCase());
                break;
            }
        }
        return item;
    }

    public static int getFlagResId(Context context, String flag) {
        // getIdentifier returns 0 when no drawable has that name. flag must not be null.
        return context.getResources().getIdentifier(flag.toLowerCase(), "drawable", context.getPackageName());
    }

    public static String getSimCountryCode(Context context) {
        String simCountryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Uppercased so it compares with the array entries. Any exception, such as a null
            // result, leaves the empty default.
            simCountryCode = tm.getSimCountryIso().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simCountryCode;
    }

}
