/*
 * Passes the SDK's camera-in-progress flag from the room to the session manager's camera
 * StateFlagDispatcher.
 */
package com.telnevio.weldefen.main.media;

import com.zendanex.sdk.listener.RoomListener;
import com.telnevio.weldefen.main.listener.dispatch.StateFlagDispatcher;

final class CameraProgressForwarder implements RoomListener {

    @Override
    public void onCameraInProgress(boolean inProgress) {
        StateFlagDispatcher cameraHandler = MediaSessionManager.getInstance().getCameraHandler();
        // release() nulls each dispatcher, so an event that arrives then is dropped instead of
        // throwing.
        if (cameraHandler != null) {
            cameraHandler.notifyFlagChanged(inProgress);
        }
    }

}
