/*
 * Holds four integer status values for one conference participant, each read from the JSON key
 * named in its Gson annotation and exposed through plain getters and setters.
 */
package com.telnevio.weldefen.main.data.domain.conference;

import com.google.gson.annotations.SerializedName;

public class ConferenceState {

	/**
	 * When a key is missing from the parsed JSON, its field keeps the Java default of 0.
	 */
	@SerializedName("hand_up")
	private int handUp;
	@SerializedName("conf_mute")
	private int muteState;
	@SerializedName("screen_share")
	private int screenShare;
	@SerializedName("video_enable")
	private int videoEnable;
	
	public int getHandup() {
		return handUp;
	}
	public int getMuteState() {
		return muteState;
	}
	public int getScreenShare() {
		return screenShare;
	}
	public int getVideoEnable() {
		return videoEnable;
	}
	public void setHandup(int handUp) {
		this.handUp = handUp;
	}
	public void setMuteState(int muteState) {
		this.muteState = muteState;
	}
	public void setScreenShare(int screenShare) {
		this.screenShare = screenShare;
	}
	public void setVideoEnable(int videoEnable) {
		this.videoEnable = videoEnable;
	}
}
