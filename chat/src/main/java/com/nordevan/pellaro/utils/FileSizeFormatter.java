/*
 * Measures files or whole folder trees in bytes and renders sizes as text in 1024-based units. The
 * path helpers feed getFileSize either into format or into a scaling by a unit code.
 */
package com.nordevan.pellaro.utils;

import java.io.File;
import java.util.Locale;

/**
 * File sizes and their display text (B, KB, MB, GB).
 */
public class FileSizeFormatter {

    /**
     * Below 1024 a size is written as a whole number of bytes (a negative size such as -5 gives
     * "-5B"). Larger sizes get two decimals, for example 1536 gives "1.50KB" and 1048576 gives
     * "1.00MB".
     */
    public static String format(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double kb = size / 1024d;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024d;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        // GB is the largest unit, so 2048 GB is written as "2048.00GB".
        return String.format(Locale.US, "%.2fGB", mb / 1024d);
    }

    public static String formatFileSize(long size) {
        return format(size);
    }

    /** Size of a file, or of all files in a folder. */
    public static long getFileSize(File file) {
        // A missing path counts as 0, so its text is "0B".
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        // For a folder, the sizes of every file below it are added up recursively. A folder whose
        // listing fails counts as 0.
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                total += getFileSize(c);
            }
        }
        return total;
    }

    /** Size of the file in the given unit: 0 bytes, 1 KB, 2 MB, 3 GB. */
    public static double getFileSize(String path, int unit) {
        long size = path == null ? 0 : getFileSize(new File(path));
        // Unit codes scale by powers of 1024: 3145728 bytes with unit 2 gives 3.0. Any code other
        // than 1, 2 or 3 returns plain bytes.
        switch (unit) {
            case 1:
                return size / 1024d;
            case 2:
                return size / 1024d / 1024d;
            case 3:
                return size / 1024d / 1024d / 1024d;
            default:
                return size;
        }
    }

    public static String getFileSizeString(String path) {
        return format(path == null ? 0 : getFileSize(new File(path)));
    }

    public static String getFormattedSize(String path) {
        return getFileSizeString(path);
    }
}
