// Stand-in for a linphone 3.x chat message (org.linphone.core.LinphoneChatMessage, not served): a text MESSAGE with
// custom headers that the stand-in core sends through the chat server stand-in's SIP relay, with its delivery state.
package org.linphone.core.relay;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneChatMessage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class RelayChatMessage implements LinphoneChatMessage {
    final String id;
    private final RelayChatRoom room;
    private final String text;
    private final String contentType;
    private final SipAddress from;
    private final SipAddress to;
    private final boolean outgoing;
    private final long time;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private volatile State state = State.Idle;
    private volatile LinphoneChatMessageListener listener;

    RelayChatMessage(String id, RelayChatRoom room, String text, String contentType, SipAddress from, SipAddress to,
                     boolean outgoing, long time) {
        this.id = id == null || id.isEmpty() ? UUID.randomUUID().toString() : id;
        this.room = room;
        this.text = text;
        this.contentType = contentType == null || contentType.isEmpty() ? "text/plain" : contentType;
        this.from = from;
        this.to = to;
        this.outgoing = outgoing;
        this.time = time;
    }

    String contentType() {
        return contentType;
    }

    Map<String, String> headers() {
        return headers;
    }

    /** Sets the delivery state and tells the message's listener (on the thread that drives the core). */
    void changeState(State newState) {
        state = newState;
        LinphoneChatMessageListener l = listener;
        if (l != null) {
            l.onLinphoneChatMessageStateChanged(this, newState);
        }
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public LinphoneAddress getPeerAddress() {
        return room.getPeerAddress();
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public boolean isOutgoing() {
        return outgoing;
    }

    @Override
    public void addCustomHeader(String name, String value) {
        if (name != null) {
            headers.put(name, value);
        }
    }

    @Override
    public void setListener(LinphoneChatMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "message " + id + " " + from + " -> " + to + " " + state;
    }
}
