/*
 * Holds the current audio device as an int code and whether quiet mode is on; both are set by the
 * constructor and changeable through setters.
 */
package com.nordevan.pellaro.model;

public class ConferenceVoiceStateModel {
  private int voicedeviceState;

  private boolean isQuietOn;

  public ConferenceVoiceStateModel(int voicedeviceState, boolean isQuietOn) {
    this.voicedeviceState = voicedeviceState;
    this.isQuietOn = isQuietOn;
  }

  public int getVoicedeviceState() {
    return voicedeviceState;
  }

  public boolean isQuietOn() {
    return isQuietOn;
  }

  public void setQuietOn(boolean quietOn) {
    isQuietOn = quietOn;
  }

  public void setVoicedeviceState(int voicedeviceState) {
    this.voicedeviceState = voicedeviceState;
  }

  /**
   * Codes for voicedeviceState; the field is a plain int, so other values are not rejected.
   */
  public static final class VoiceDeviceState {
    public static final int VOICE_DEVICE_STATE_SPEAKER = 1;
    public static final int VOICE_DEVICE_STATE_EARPIECE = 2;
    public static final int VOICE_DEVICE_STATE_BLUETOOTH = 3;
  }
}
