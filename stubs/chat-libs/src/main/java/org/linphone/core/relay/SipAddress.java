// Stand-in for the linphone 3.x SIP address (org.linphone.core.LinphoneAddress, not served): parses and prints
// "Display" <sip:user@host:port;params> as the chat code builds and reads it.
package org.linphone.core.relay;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCoreException;

import java.util.Objects;

final class SipAddress implements LinphoneAddress {
    private final String userName;
    private final String domain;
    private final int port;
    private String displayName;

    SipAddress(String userName, String domain, int port, String displayName) {
        this.userName = empty(userName) ? null : userName;
        this.domain = empty(domain) ? null : domain;
        this.port = port;
        this.displayName = empty(displayName) ? null : displayName;
    }

    /**
     * Reads "sip:user@host:port", "\"Name\" <sip:user@host>", "user@host" or a bare "user". A string with a scheme
     * and no '@' names a host (a proxy such as "sip:127.0.0.1:5060;transport=tcp").
     */
    static SipAddress parse(String text) throws LinphoneCoreException {
        if (text == null || text.trim().isEmpty()) {
            throw new LinphoneCoreException("empty SIP address");
        }
        String s = text.trim();
        String display = null;
        int lt = s.indexOf('<');
        if (lt >= 0) {
            int gt = s.indexOf('>', lt);
            if (gt < 0) {
                throw new LinphoneCoreException("bad SIP address: " + text);
            }
            display = s.substring(0, lt).trim();
            if (display.length() >= 2 && display.startsWith("\"") && display.endsWith("\"")) {
                display = display.substring(1, display.length() - 1);
            }
            s = s.substring(lt + 1, gt).trim();
        }
        boolean scheme = false;
        String lower = s.toLowerCase(java.util.Locale.ROOT);
        if (lower.startsWith("sip:")) {
            s = s.substring(4);
            scheme = true;
        } else if (lower.startsWith("sips:")) {
            s = s.substring(5);
            scheme = true;
        }
        // Everything from the first ';', '?' or '>' on is dropped, so URI parameters such as
        // transport=tcp are lost and asString never prints them, unlike the library's address,
        // which keeps them.
        int cut = indexOfAny(s, ";?>");
        if (cut >= 0) {
            s = s.substring(0, cut);
        }
        String user = null;
        String hostPort;
        int at = s.lastIndexOf('@');
        if (at >= 0) {
            user = s.substring(0, at);
            hostPort = s.substring(at + 1);
        } else if (scheme || s.contains(".") || s.contains(":")) {
            hostPort = s;
        } else {
            user = s;
            hostPort = "";
        }
        String host = hostPort;
        int port = 0;
        int colon = hostPort.lastIndexOf(':');
        if (colon >= 0 && hostPort.indexOf(':') == colon) {
            host = hostPort.substring(0, colon);
            try {
                port = Integer.parseInt(hostPort.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new LinphoneCoreException("bad port in SIP address: " + text);
            }
        }
        if (empty(user) && empty(host)) {
            throw new LinphoneCoreException("bad SIP address: " + text);
        }
        return new SipAddress(user, host, port, display);
    }

    private static int indexOfAny(String s, String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** "host:port" (or "host") of this address. */
    String hostPort() {
        return (domain == null ? "" : domain) + (port > 0 ? ":" + port : "");
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = empty(name) ? null : name;
    }

    @Override
    public String asString() {
        return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    @Override
    public String asStringUriOnly() {
        StringBuilder b = new StringBuilder("sip:");
        if (userName != null) {
            b.append(userName);
            if (domain != null) {
                b.append('@');
            }
        }
        b.append(hostPort());
        return b.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SipAddress)) {
            return false;
        }
        SipAddress a = (SipAddress) o;
        return Objects.equals(userName, a.userName) && Objects.equals(domain, a.domain) && port == a.port;
    }

    @Override
    public int hashCode() {
        return Objects.hash(userName, domain, port);
    }

    @Override
    public String toString() {
        return asString();
    }
}
