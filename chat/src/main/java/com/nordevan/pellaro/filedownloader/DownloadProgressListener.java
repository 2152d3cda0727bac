/*
 * Adds a fixed tag to ProgressListener. The constructor sets the tag once, and getTag only reads
 * it afterwards.
 */
package com.nordevan.pellaro.filedownloader;

/**
 * 带标签的下载监听：同一个下载地址可以有多个监听，标签相同的监听只保留最新的一个.
 */
public abstract class DownloadProgressListener implements ProgressListener {

    private final String tag;

    public DownloadProgressListener(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
