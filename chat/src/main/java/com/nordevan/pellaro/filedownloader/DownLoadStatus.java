package com.nordevan.pellaro.filedownloader;

import java.io.Serializable;

/**
 * Java serializes enum constants by name, so renaming one breaks values serialized earlier.
 */
public enum DownLoadStatus implements Serializable {

    // 初始化
    INIT,

    // 下载中
    ON_PROGRESS,

    // 下载成功
    DOWNLOAD_SUCCESS,

    // 下载暂停
    PAUSE,

    // 下载异常
    COMPLETE_ERROR,

    // 解密中
    DECRYPTING,

    // 解密成功
    DECRYPT_SUCCESS,

    // 解密失败
    DECRYPT_FAILED,
}
