/*
 * Message-level listener; MessageTask calls onStartUploadFile from onStart, and onUploadResult
 * with server URLs on success or null on failure.
 */
package com.nordevan.pellaro.fileupload.breakpointupload.inter;

import java.util.List;

/**
 * 客户端显示需要的回调
 */
public interface OnFileUploadListener {
    void onUploadResult(boolean isSuccess, List<String> keyList);

    void onStartUploadFile();
}
