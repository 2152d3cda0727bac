package com.zendanex.sdk.listener;

/** Camera-in-progress listener under the name the app's dispatchers use. */
public interface RoomListener extends CameraInProgressListener {
}
