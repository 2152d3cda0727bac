// Stand-in for the linphone 3.x Java API (org.linphone.core, not served): the types the chat code calls.
// The SIP behaviour behind them is supplied by an implementation registered with LinphoneCoreFactory.
package org.linphone.core;

public interface LinphoneCore {

    /** Registration state of a proxy config. */
    enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed;

        public int value() {
            return ordinal();
        }

    }

    void addListener(LinphoneCoreListener listener);

    void removeListener(LinphoneCoreListener listener);

    /** Drives the core: an implementation handles pending network events here. */
    void iterate();

    void addProxyConfig(LinphoneProxyConfig proxyConfig) throws LinphoneCoreException;

    void setDefaultProxyConfig(LinphoneProxyConfig proxyConfig);

    LinphoneProxyConfig getDefaultProxyConfig();

    void clearProxyConfigs();

    void refreshRegisters();

    void addAuthInfo(LinphoneAuthInfo info);

    void clearAuthInfos();

    LinphoneAddress interpretUrl(String destination) throws LinphoneCoreException;

    LinphoneCall invite(String destination) throws LinphoneCoreException;

    LinphoneCall inviteAddressWithParams(LinphoneAddress destination, LinphoneCallParams params) throws LinphoneCoreException;

    LinphoneCall getCurrentCall();

    LinphoneCall[] getCalls();

    boolean isIncall();

    LinphoneCallParams createCallParams(LinphoneCall call);

    void acceptCall(LinphoneCall call) throws LinphoneCoreException;

    void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) throws LinphoneCoreException;

    void declineCall(LinphoneCall call, Reason reason);

    void terminateCall(LinphoneCall call);

    void terminateAllCalls();

    int pauseCall(LinphoneCall call);

    int resumeCall(LinphoneCall call);

    int updateCall(LinphoneCall call, LinphoneCallParams params);

    void muteMic(boolean muted);

    boolean isMicMuted();

    void enableSpeaker(boolean enabled);

    void setVideoDevice(int id);

    int getVideoDevice();

    /** The remote video surface holder (an AndroidVideoWindowImpl), or null. */
    void setVideoWindow(Object window);

    /** The local preview surface, or null. */
    void setPreviewWindow(Object window);

    LinphoneChatRoom getOrCreateChatRoom(String to);

    void setNetworkReachable(boolean reachable);

    void destroy();
}
