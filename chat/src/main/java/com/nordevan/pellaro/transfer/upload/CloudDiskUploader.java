package com.nordevan.pellaro.transfer.upload;

/**
 * The cloud drive uploader under this package's name: the one instance of
 * {@link com.nordevan.pellaro.cloud.upload.CloudDiskUploader}.
 */
public class CloudDiskUploader {

    public static com.nordevan.pellaro.cloud.upload.CloudDiskUploader getInstance() {
        return com.nordevan.pellaro.cloud.upload.CloudDiskUploader.getInstance();
    }
}
