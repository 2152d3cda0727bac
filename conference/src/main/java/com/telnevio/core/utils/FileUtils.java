package com.telnevio.core.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件操作工具类
 *
 */
public class FileUtils {

    /**
     * 获取外部文件目录
     *
     * @return file obj
     */
    public static File getExternalFilesDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * 获取应用存储目录
     *
     * @param context 上下文
     * @return file obj
     */
    public static File getAppStorageDir(Context context) {
        // Prefers app-specific external storage when mounted, and falls back to the internal files
        // directory when it is not or getExternalFilesDir returns null.
        File baseDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            baseDir = getExternalFilesDir(context);
        }

        if (baseDir == null) {
            baseDir = getInternalFilesDir(context);
        }

        return baseDir;
    }

    /**
     * 获取内部文件目录
     *
     * @return file obj
     */
    public static File getInternalFilesDir(Context context) {
        File internalFileDir = context.getFilesDir();
        // Creates the internal directory on demand so callers can write into it straight away.
        if (internalFileDir != null && !internalFileDir.exists()) {
            internalFileDir.mkdirs();
        }
        return internalFileDir;
    }

    /**
     * The app's own storage folder (see getAppStorageDir).
     */
    public static File getAppDir(Context context) {
        return getAppStorageDir(context);
    }

}
