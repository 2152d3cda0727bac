package com.telnevio.core.utils;

import android.content.Context;

import java.io.File;

/**
 * App folders.
 */
public class DirectoryUtils {

    /** The app's internal cache folder, created when missing. */
    public static File getCacheDir(Context context) {
        File dir = context.getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
