package com.nordevan.pellaro.storage;

import java.io.File;

/**
 * 存储目录下文件路径的生成（小视频下载等）.
 */
public class CachePathHelper {

    private CachePathHelper() {
    }

    /**
     * @param dir  目录
     * @param name 文件名或下载地址（地址会被换成它的md5加原扩展名）
     * @param type 0 使用原文件名
     */
    public static String buildFilePath(File dir, String name, int type) {
        return com.nordevan.pellaro.helper.CachePathHelper.buildFilePath(dir, name, type);
    }

    public static String buildFilePath(String dir, String name, int type) {
        return com.nordevan.pellaro.helper.CachePathHelper.buildFilePath(dir, name, type);
    }
}
