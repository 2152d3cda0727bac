// Stand-in for the linphone 3.x proxy configuration (org.linphone.core.LinphoneProxyConfig, not served): the
// account identity (sip:user@domain) and the SIP server the app names (sip:host:port from its server config); the
// stand-in core reaches the chat server stand-in's SIP relay at http://host:port/ of that server.
package org.linphone.core.relay;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;

final class RelayProxyConfig implements LinphoneProxyConfig {
    private final RelayCore core;
    private final SipAddress identity;
    private final String proxy;
    private final SipAddress server;
    private volatile LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;
    private boolean registerEnabled = true;
    private int expires = 3600;
    private boolean editing;
    private boolean registerWhenEdited;

    RelayProxyConfig(RelayCore core, String identity, String proxy, String route) throws LinphoneCoreException {
        this.core = core;
        this.identity = SipAddress.parse(identity);
        if (this.identity.getUserName() == null) {
            throw new LinphoneCoreException("identity without a user: " + identity);
        }
        String via = proxy != null && !proxy.trim().isEmpty() ? proxy
                : route != null && !route.trim().isEmpty() ? route : identity;
        this.proxy = via;
        SipAddress s = SipAddress.parse(via);
        if (s.getDomain() == null) {
            throw new LinphoneCoreException("no SIP server host in " + via);
        }
        this.server = s;
    }

    SipAddress identityAddress() {
        return identity;
    }

    /** The chat server stand-in's base URL behind the SIP server address the app gave. */
    String serverBase() {
        return "http://" + server.hostPort() + "/";
    }

    RelayCore core() {
        return core;
    }

    void setState(LinphoneCore.RegistrationState state) {
        this.state = state;
    }

    @Override
    public LinphoneCore.RegistrationState getState() {
        return state;
    }

    @Override
    public String getIdentity() {
        return identity.asString();
    }

    @Override
    public String getDomain() {
        return identity.getDomain();
    }

    @Override
    public synchronized void enableRegister(boolean enabled) {
        registerEnabled = enabled;
        if (!editing) {
            core.onProxyConfigChanged(this);
        }
    }

    @Override
    public synchronized boolean registerEnabled() {
        return registerEnabled;
    }

    @Override
    public synchronized void setExpires(int seconds) {
        expires = seconds;
    }

    synchronized int getExpires() {
        return expires;
    }

    @Override
    public synchronized void edit() {
        editing = true;
        registerWhenEdited = registerEnabled;
    }

    @Override
    public void done() {
        boolean changed;
        synchronized (this) {
            editing = false;
            changed = registerWhenEdited != registerEnabled;
        }
        if (changed) {
            core.onProxyConfigChanged(this);
        }
    }

    @Override
    public String toString() {
        return "proxy " + getIdentity() + " via " + proxy;
    }
}
