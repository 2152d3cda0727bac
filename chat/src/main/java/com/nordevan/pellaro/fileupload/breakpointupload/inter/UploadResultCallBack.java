/*
 * Per-file upload events; MessageTask implements them and hands itself to each BreakUploadTask it
 * creates.
 */
package com.nordevan.pellaro.fileupload.breakpointupload.inter;

/**
 * 针对上传任务
 */
public interface UploadResultCallBack {
    void onBlockProgressUpdate();
    void onError();
    void onProgress(long currentProgress, long currentTotalSize);
    void onStart();
    void onSuccess();
}
