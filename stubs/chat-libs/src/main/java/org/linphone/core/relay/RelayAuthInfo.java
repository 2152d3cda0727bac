// Stand-in for the linphone 3.x credentials (org.linphone.core.LinphoneAuthInfo, not served): the account and the
// password (the app's session token) that the stand-in core registers with at the chat server stand-in.
package org.linphone.core.relay;

import org.linphone.core.LinphoneAuthInfo;

final class RelayAuthInfo implements LinphoneAuthInfo {
    private final String username;
    private final String userId;
    private final String password;
    private final String domain;

    RelayAuthInfo(String username, String userId, String password, String realm, String domain) {
        this.username = username;
        this.userId = userId;
        this.password = password;
        this.domain = domain;
    }

    String getUserId() {
        return userId;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getDomain() {
        return domain;
    }
}
