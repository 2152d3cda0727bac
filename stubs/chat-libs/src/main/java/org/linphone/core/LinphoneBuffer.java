// Stand-in for the linphone 3.x Java API (org.linphone.core, not served): the types the chat code calls.
// The SIP behaviour behind them is supplied by an implementation registered with LinphoneCoreFactory.
package org.linphone.core;

/** A chunk of a file transfer. */
public class LinphoneBuffer {
    private byte[] content;
    private int size;

    public LinphoneBuffer(byte[] content, int size) {
        this.content = content;
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
