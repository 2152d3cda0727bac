/*
 * Gives the folder for avatar images, a "head" directory inside the app's storage directory,
 * creating it and any missing parents on first use.
 */
package com.telnevio.weldefen.main.util;

import android.content.Context;

import com.telnevio.core.utils.FileUtils;

import java.io.File;

public class AvatarDirUtil {
    public static File getAvatarDir(Context context) {
        File dir = new File(getBaseDir(context), File.separator + "head");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File getBaseDir(Context ctx) {
        return FileUtils.getAppStorageDir(ctx);
    }
}
