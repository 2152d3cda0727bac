/*
 * Subclass of the filedownloader DownloadManager that other classes cannot instantiate.
 */
package com.nordevan.pellaro.download;

public class DownloadManager extends com.nordevan.pellaro.filedownloader.DownloadManager {

    private DownloadManager() {
    }
}
