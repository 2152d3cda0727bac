/*
 * Records usage events as text lines. Every public log, track and report method funnels into
 * add(), which formats the event with its params. add writes the line to the debug log and appends
 * it to a bounded in-memory queue. flush empties the queue under its lock and logs only how many
 * events it held. The context comes from init, or falls back to the application context.
 */
package com.nordevan.pellaro.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.nordevan.pellaro.VanishApplication;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Usage analytics: events are logged and kept in a small in-memory queue until flushed.
 */
public class AnalyticsUtils {

    private static final String TAG = "Analytics";
    /**
     * Cap on queued lines. When the queue is full, the oldest line is dropped first, so the 501st
     * add removes the first line.
     */
    private static final int MAX_QUEUE = 500;
    private static final List<String> QUEUE = new ArrayList<>();
    private static Context appContext;
    private static String userKey = "";

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    private static void add(String event, Map<?, ?> params) {
        // Example: event "open" with params {tab=chat} becomes "open {tab=chat}"; null or empty
        // params leave just the event name.
        String line = event + (params == null || params.isEmpty() ? "" : " " + params);
        LogUtils.d(TAG, line);
        // The queue is locked because events may arrive from several threads; flush takes the same
        // lock.
        synchronized (QUEUE) {
            if (QUEUE.size() >= MAX_QUEUE) {
                QUEUE.remove(0);
            }
            QUEUE.add(line);
        }
    }

    /**
     * These logEvent, onEvent, track, trackEvent and report overloads are aliases of add, with or
     * without params.
     */
    public static void logEvent(String event) {
        add(event, null);
    }

    public static void logEvent(String event, Map<?, ?> params) {
        add(event, params);
    }

    public static void logEventWithParams(String event, Map<?, ?> params) {
        add(event, params);
    }

    public static void onEvent(String event) {
        add(event, null);
    }

    public static void onEvent(String event, Map<?, ?> params) {
        add(event, params);
    }

    public static void track(String event) {
        add(event, null);
    }

    public static void track(String event, Map<?, ?> params) {
        add(event, params);
    }

    public static void trackEvent(String event) {
        add(event, null);
    }

    public static void trackEvent(String event, Map<?, ?> params) {
        add(event, params);
    }

    public static void reportEvent(String event) {
        add(event, null);
    }

    public static void report(String event, Map<?, ?> params) {
        add(event, params);
    }

    public static void reportNetInfo(Context context) {
        init(context);
        // Stores the context first so the network type can be read from it.
        add("netInfo", EventParams.of(getNetworkType()));
    }

    /** Writes the queued events to the log and empties the queue. */
    public static void flush() {
        List<String> copy;
        synchronized (QUEUE) {
            // Copying and clearing under one lock means no event added meanwhile is lost; the
            // logging happens outside the lock.
            copy = new ArrayList<>(QUEUE);
            QUEUE.clear();
        }
        LogUtils.d(TAG, "flush " + copy.size() + " events");
    }

    /** Forgets the user the events belonged to (log out / account switch). */
    public static void reset() {
        flush();
        // Queued events are flushed before the user key is cleared.
        userKey = "";
    }

    public static void onLogout() {
        reset();
    }

    public static boolean isEnabled() {
        return true;
    }

    public static String getAnalysisKey() {
        return userKey;
    }

    private static Context ctx() {
        // Falls back to the application's context when init has not run.
        return appContext != null ? appContext : VanishApplication.getAppContext();
    }

    public static String getNetworkType() {
        Context c = ctx();
        // Returns an empty string when no context is available.
        return c == null ? "" : String.valueOf(NetworkUtils.getNetworkType(c));
    }

    public static String getAppVersion() {
        Context c = ctx();
        if (c == null) {
            return "";
        }
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            // Returns an empty string when the package lookup fails.
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String encode(Object value) {
        // String.valueOf turns null into "null" before encoding; NO_WRAP keeps the output on one
        // line.
        return Base64.encodeToString(String.valueOf(value).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
