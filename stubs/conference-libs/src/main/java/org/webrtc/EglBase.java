// Stand-in for the WebRTC library's org.webrtc.EglBase (the served WebRTC package needs native code).
package org.webrtc;

/** A rendering context shared by the renderers; the stand-in holds no GL state. */
public class EglBase {

    /** The shareable part of an EglBase, handed to renderers in init(). */
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
