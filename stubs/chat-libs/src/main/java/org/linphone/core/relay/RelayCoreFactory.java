// Stand-in for the linphone 3.x core factory (org.linphone.core.LinphoneCoreFactory's implementation, not served):
// the default instance that LinphoneCoreFactory.instance() hands out. Its cores register with, and relay MESSAGEs and
// call signalling through, the SIP relay of the chat server stand-in named by the app's SIP server address.
package org.linphone.core.relay;

import android.content.Context;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;

import java.nio.charset.StandardCharsets;

public class RelayCoreFactory extends LinphoneCoreFactory {

    static volatile boolean debug;

    @Override
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Context context) {
        return new RelayCore(listener);
    }

    @Override
    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        return SipAddress.parse(address);
    }

    @Override
    public LinphoneAuthInfo createAuthInfo(String username, String userid, String password, String ha1, String realm,
                                           String domain) {
        return new RelayAuthInfo(username, userid, password, realm, domain);
    }

    @Override
    public LinphoneProxyConfig createProxyConfig(LinphoneCore core, String identity, String proxy, String route)
            throws LinphoneCoreException {
        if (!(core instanceof RelayCore)) {
            throw new LinphoneCoreException("not a core of this factory: " + core);
        }
        return new RelayProxyConfig((RelayCore) core, identity, proxy, route);
    }

    @Override
    public void setDebugMode(boolean enable, String tag) {
        debug = enable;
    }
}
