package com.nordevan.pellaro.utils;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.VanishApplication;

/**
 * Stored absolute paths point into the app folders of the install they were written in; these
 * helpers move them to the current app folders (same relative part).
 */
public class EmotionImagePathUtil {

    private static final String MARKER = "/files/";

    private static String base() {
        Context c = VanishApplication.getAppContext();
        return c == null ? null : c.getFilesDir().getAbsolutePath();
    }

    /** A stored path under some ".../files/..." folder, moved to this install's files folder. */
    public static String replacePath(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            return path;
        }
        String base = base();
        if (base == null || path.startsWith(base)) {
            return path;
        }
        int i = path.indexOf(MARKER);
        if (i < 0) {
            return path;
        }
        return base + "/" + path.substring(i + MARKER.length());
    }

    public static String replaceLocalPath(String path) {
        return replacePath(path);
    }

    public static String getReplacedPath(String path) {
        return replacePath(path);
    }

    public static String replaceImagePath(String path) {
        return replacePath(path);
    }
}
