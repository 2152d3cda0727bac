/*
 * Maps a file name to a drawable resource id; both methods return the same generic file icon
 * whatever the name.
 */
package com.nordevan.pellaro.utils;

import com.nordevan.pellaro.R;

/**
 * The icon of a file kind.
 */
public class FileIconUtils {

    public static int getFileIconRes(String fileName) {
        return R.drawable.ic_file;
    }

    public static int getFileIcon(String fileName) {
        return getFileIconRes(fileName);
    }
}
