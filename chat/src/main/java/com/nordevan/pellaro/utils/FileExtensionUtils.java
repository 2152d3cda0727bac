/*
 * Classifies a file as image, video or text from the lower-cased extension that getExtension cuts
 * from a name, path or URL. Each is* check looks that extension up in one of three fixed lists.
 * Because text without a dot comes back whole, a bare extension such as "PNG" is accepted as
 * readily as a full file name.
 */
package com.nordevan.pellaro.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File kinds by name extension.
 */
public class FileExtensionUtils {

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mov", "avi", "mkv", "webm", "m4v");
    private static final List<String> TEXTS = Arrays.asList("txt", "log", "json", "xml", "csv", "md");

    /** Lower-case extension without the dot; the text itself when it has no dot. */
    public static String getExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String n = name;
        // The query part is dropped before the dot is searched, so "a/b.jpg?x=1" yields "jpg" and
        // not "jpg?x=1".
        int q = n.indexOf('?');
        if (q >= 0) {
            n = n.substring(0, q);
        }
        int dot = n.lastIndexOf('.');
        int slash = n.lastIndexOf('/');
        // A dot counts only after the last slash. "dir.v2/readme" (dot 3, slash 6) has no
        // extension and comes back whole, and "a." yields an empty extension.
        String ext = dot >= 0 && dot > slash ? n.substring(dot + 1) : n;
        // Locale.US keeps the lower-casing the same whatever the device language is.
        return ext.toLowerCase(Locale.US);
    }

    public static String getSuffix(String name) {
        return getExtension(name);
    }

    public static boolean isImage(String nameOrExt) {
        return IMAGES.contains(getExtension(nameOrExt));
    }

    public static boolean isGif(String nameOrExt) {
        return "gif".equals(getExtension(nameOrExt));
    }

    public static boolean isVideo(String nameOrExt) {
        return VIDEOS.contains(getExtension(nameOrExt));
    }

    public static boolean isText(String nameOrExt) {
        return TEXTS.contains(getExtension(nameOrExt));
    }
}
