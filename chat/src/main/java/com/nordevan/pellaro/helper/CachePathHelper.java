/*
 * Turns a directory and a file name or address into a local file path, creating the directory when
 * missing. Plain names are kept; anything with a slash, backslash or question mark becomes its MD5
 * hex plus a short extension, so the same address always maps to the same file.
 */
package com.nordevan.pellaro.helper;

import android.text.TextUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 缓存/下载文件路径的工具：由目录和文件名（或下载地址）生成本地路径，拆分文件名和扩展名.
 */
public class CachePathHelper {

    protected CachePathHelper() {
    }

    /**
     * 目录下的文件路径.
     *
     * @param dir  目录
     * @param name 文件名或下载地址（地址会被换成它的md5加原扩展名）
     * @param type 0 使用原文件名
     */
    public static String buildFilePath(File dir, String name, int type) {
        return buildFilePath(dir == null ? null : dir.getAbsolutePath(), name, type);
    }

    public static String buildFilePath(String dir, String name, int type) {
        String fileName = toFileName(name);
        // With no directory the bare file name is returned and nothing is created.
        if (TextUtils.isEmpty(dir)) {
            return fileName;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName).getAbsolutePath();
    }

    /**
     * 缓存根目录下的文件路径.
     */
    public static String getCachePath(String rootDir, String name, int type) {
        return buildFilePath(rootDir, name, type);
    }

    public static String getCachePath(File rootDir, String name, int type) {
        return buildFilePath(rootDir, name, type);
    }

    /**
     * 扩展名（不含点），没有时为空串.
     */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        // A dot before the last separator or at the very end gives no extension: "dir.v2/readme"
        // and "notes." give "", while "a.tar.gz" gives "gz".
        if (dot <= slash || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    /**
     * 去掉扩展名的文件名.
     */
    public static String getNameWithoutExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        String ext = getExtension(fileName);
        // Drops the extension and its dot, so "a.tar.gz" becomes "a.tar"; a name without an
        // extension comes back unchanged.
        return ext.isEmpty() ? fileName : fileName.substring(0, fileName.length() - ext.length() - 1);
    }

    /**
     * A plain name is kept; a URL or path becomes md5(name) plus its extension.
     */
    static String toFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            // An empty name falls back to the current time in milliseconds, so two calls in the
            // same millisecond get the same name.
            return String.valueOf(System.currentTimeMillis());
        }
        if (!name.contains("/") && !name.contains("\\") && !name.contains("?")) {
            return name;
        }
        String path = name;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String ext = getExtension(path);
        // The query is cut off only to find the extension, while the hash covers the full name:
        // "img/cat.jpeg?v=2" becomes the MD5 of that whole string plus ".jpeg"; an extension over
        // five characters is dropped.
        if (ext.length() > 5) {
            ext = "";
        }
        return md5(name) + (ext.isEmpty() ? "" : "." + ext);
    }

    static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // %032x restores the leading zeros BigInteger drops, giving exactly 32 hex digits; if
            // MD5 or UTF-8 is unavailable, the string's hashCode is used instead.
            return String.format("%032x", new BigInteger(1, digest.digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
