// Stand-in for a linphone 3.x chat room (org.linphone.core.LinphoneChatRoom, not served): the conversation with one
// SIP address; its messages go out through the stand-in core to the chat server stand-in's SIP relay.
package org.linphone.core.relay;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;

final class RelayChatRoom implements LinphoneChatRoom {
    private final RelayCore core;
    private final SipAddress peer;

    RelayChatRoom(RelayCore core, SipAddress peer) {
        this.core = core;
        this.peer = peer;
    }

    @Override
    public LinphoneAddress getPeerAddress() {
        return peer;
    }

    @Override
    public LinphoneChatMessage createLinphoneChatMessage(String text) {
        return new RelayChatMessage(null, this, text, "text/plain", core.localAddress(), peer, true,
                System.currentTimeMillis());
    }

    @Override
    public void sendChatMessage(LinphoneChatMessage message) {
        if (!(message instanceof RelayChatMessage)) {
            throw new IllegalArgumentException("not a message of this core: " + message);
        }
        core.sendMessage(this, (RelayChatMessage) message);
    }

    @Override
    public String toString() {
        return "chat room " + peer;
    }
}
