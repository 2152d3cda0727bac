/*
 * Takes only the camera-in-progress callback and adds nothing of its own.
 */
package com.zendanex.sdk.listener;

public interface RoomListener extends CameraInProgressListener {
}
