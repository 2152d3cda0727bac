/*
 * getInstance forwards to the cloud package's CloudDiskUploader, so both names return that class's
 * object.
 */
package com.nordevan.pellaro.transfer.upload;

public class CloudDiskUploader {

    public static com.nordevan.pellaro.cloud.upload.CloudDiskUploader getInstance() {
        return com.nordevan.pellaro.cloud.upload.CloudDiskUploader.getInstance();
    }
}
