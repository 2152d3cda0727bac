/*
 * Keeps one string per tag in a private SharedPreferences file, so each list can show when it was
 * last refreshed. load and getRefreshTime read the entry, and save, setRefreshTime and
 * saveRefreshTime all write that same entry.
 */
package com.nordevan.pellaro.view.SwipeRefreshLoadListview.xlistview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last refresh time of each pull-to-refresh list, by tag.
 */
public class RefreshTimeStore {

    private static final String PREFS = "xlistview_refresh_time";

    private static SharedPreferences sp(Context context) {
        // Uses the application context, so a short-lived Activity passed in is not held by the
        // preferences lookup.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getRefreshTime(Context context, String tag) {
        // A tag that was never saved returns an empty string, never null.
        return sp(context).getString(tag, "");
    }

    public static String load(Context context, String tag) {
        return getRefreshTime(context, tag);
    }

    public static void saveRefreshTime(Context context, String tag, String time) {
        // apply() writes to disk in the background, but the new value can be read back from the
        // same preferences at once.
        sp(context).edit().putString(tag, time).apply();
    }

    public static void setRefreshTime(Context context, String tag, String time) {
        saveRefreshTime(context, tag, time);
    }

    public static void save(Context context, String tag, String time) {
        saveRefreshTime(context, tag, time);
    }
}
