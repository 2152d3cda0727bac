/*
 * Gets summed finished and total bytes for one message, keyed by its upload id, from
 * MessageTask.onProgress.
 */
package com.nordevan.pellaro.fileupload.breakpointupload.inter;

/**
 * 客户端显示需要的回调
 */
public interface OnUploadProgressUpdateListener {
    void onProgress(String uploadId, long currentProgress, long totalProgress);
}
