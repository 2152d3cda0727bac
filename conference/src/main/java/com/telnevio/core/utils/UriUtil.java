/*
 * Builds file Uris that other apps can open across Android versions, and adds the grant flags such
 * Uris need.
 */
package com.telnevio.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtil {

    public static Intent addReadWriteFlags(Intent intent) {
        // From Android 7.0 (API 24), content Uris need these grants so the receiving app can read
        // and write; on older versions the intent is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * @param context context
     * @param file    文件
     * @return 兼容Android 7.0的Uri
     */
    public static Uri getUri(Context context, File file) {
        if (context == null || file == null) {
            Logger.logError("NougatTools", "getCompatibleUri:参数为空");
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上, 使用FileProvider获取Uri
            return getFileProviderUri(context, file);
        }
        return Uri.fromFile(file);
    }

    /**
     *
     *  @param context context
     *  @param file    文件
     *  @return 兼容Android 7.0的Uri
     */
    public static Uri getFileProviderUri(Context context, File file) {
        if (context == null || file == null) {
            Logger.logError("NougatTools", "getNougatUri 参数为空");
            return null;
        }
        // The authority is the package name plus ".fileProvider" and must match a provider
        // declared for the app; the file must lie under one of that provider's configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }
}
