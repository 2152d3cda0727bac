// Stand-in for the linphone 3.x Java API (org.linphone.core, not served): the types the chat code calls.
// The SIP behaviour behind them is supplied by an implementation registered with LinphoneCoreFactory.
package org.linphone.core;

import android.content.Context;

/**
 * Creates cores and their value objects. The default instance is the stand-in core that relays SIP
 * through the chat server stand-in ({@link org.linphone.core.relay.RelayCoreFactory}).
 */
public abstract class LinphoneCoreFactory {
    private static LinphoneCoreFactory instance;

    public static synchronized LinphoneCoreFactory instance() {
        if (instance == null) {
            instance = new org.linphone.core.relay.RelayCoreFactory();
        }
        return instance;
    }

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    public abstract LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Context context) throws LinphoneCoreException;

    public abstract LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException;

    public abstract LinphoneAuthInfo createAuthInfo(String username, String userid, String password, String ha1, String realm, String domain);

    public abstract LinphoneProxyConfig createProxyConfig(LinphoneCore core, String identity, String proxy, String route) throws LinphoneCoreException;

    public void setDebugMode(boolean enable, String tag) {
    }
}
