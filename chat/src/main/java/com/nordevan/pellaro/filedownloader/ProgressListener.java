/*
 * Declares one callback that receives a progress snapshot together with the current download
 * status.
 */
package com.nordevan.pellaro.filedownloader;

/**
 * 文件下载进度和状态的监听（在主线程回调）.
 */
public interface ProgressListener {

    void onProgress(ProgressData progressData, DownLoadStatus downLoadStatus);
}
