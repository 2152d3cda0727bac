// Stand-in for the linphone 3.x Java API (org.linphone.core, not served): the types the chat code calls.
// The SIP behaviour behind them is supplied by an implementation registered with LinphoneCoreFactory.
package org.linphone.core;

public interface LinphoneChatMessage {

    /** Delivery state of a message. */
    enum State {
        Idle, InProgress, Delivered, NotDelivered, FileTransferError, FileTransferDone;

        public int value() {
            return ordinal();
        }

    }

    /** Callbacks of one message: its state and file transfer progress. */
    interface LinphoneChatMessageListener {
        void onLinphoneChatMessageStateChanged(LinphoneChatMessage message, State state);

        void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage message, LinphoneContent content, LinphoneBuffer buffer);

        void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage message, LinphoneContent content, int offset, int size, LinphoneBuffer bufferToFill);

        void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage message, LinphoneContent content, int offset, int total);
    }

    String getText();

    /** The other party of the chat room the message belongs to. */
    LinphoneAddress getPeerAddress();

    long getTime();

    boolean isOutgoing();

    void addCustomHeader(String name, String value);

    void setListener(LinphoneChatMessageListener listener);
}
