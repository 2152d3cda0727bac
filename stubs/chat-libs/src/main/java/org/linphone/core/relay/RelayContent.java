// Stand-in for the linphone 3.x message content (org.linphone.core.LinphoneContent, not served): a typed body.
package org.linphone.core.relay;

import org.linphone.core.LinphoneContent;

import java.nio.charset.StandardCharsets;

final class RelayContent implements LinphoneContent {
    private final String type;
    private final String subtype;
    private final byte[] data;
    private final String name;

    RelayContent(String type, String subtype, byte[] data, String name) {
        this.type = type;
        this.subtype = subtype;
        this.data = data == null ? new byte[0] : data;
        this.name = name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getSubtype() {
        return subtype;
    }

    @Override
    public int getSize() {
        return data.length;
    }

    @Override
    public String getName() {
        return name;
    }
}
