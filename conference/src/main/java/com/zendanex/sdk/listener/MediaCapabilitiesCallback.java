package com.zendanex.sdk.listener;

import org.zendanex.droid.lib.RoomEvents;

/**
 * What RoomClient.setMediaCapabilitiesCallback takes: onMuteChanged/onPauseChanged (own mic/cam
 * paused) and onCanSendMic/onCanSendCam (a mic/cam producer exists).
 */
public interface MediaCapabilitiesCallback extends RoomEvents.OnMediaCapabilities {
}
