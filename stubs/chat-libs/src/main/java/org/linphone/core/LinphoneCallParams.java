// Stand-in for the linphone 3.x Java API (org.linphone.core, not served): the types the chat code calls.
// The SIP behaviour behind them is supplied by an implementation registered with LinphoneCoreFactory.
package org.linphone.core;

public interface LinphoneCallParams {
    void setVideoEnabled(boolean enabled);

    boolean getVideoEnabled();

    void setAudioBandwidth(int value);

    void addCustomHeader(String name, String value);
}
