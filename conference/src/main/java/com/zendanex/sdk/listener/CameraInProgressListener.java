package com.zendanex.sdk.listener;

import org.zendanex.droid.lib.RoomEvents;

/** What RoomClient.setCameraInProgressListener takes: onCameraInProgress(boolean). */
public interface CameraInProgressListener extends RoomEvents.OnCameraInProgress {
}
