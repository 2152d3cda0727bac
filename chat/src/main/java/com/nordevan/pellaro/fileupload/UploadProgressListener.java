package com.nordevan.pellaro.fileupload;

/** Progress of one block upload (bytes sent of the total). */
public interface UploadProgressListener {
    void onProgress(long progress, long total);
}
