/*
 * A Runnable upload task that can also be paused and started.
 */
package com.nordevan.pellaro.fileupload.breakpointupload.inter;

/**
 * 针对上传任务
 */
public interface UploadTaskInterface extends Runnable{
    void pause();
    void start();
}
