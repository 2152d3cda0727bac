// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: the shared EGL context.
package org.zendanex.droid.lib;

import org.webrtc.EglBase;

/** Holds the one EglBase whose context every renderer shares. */
public class PeerConnectionUtils {
    private static EglBase eglBase;

    public static synchronized EglBase.Context getEglContext() {
        if (eglBase == null) {
            eglBase = EglBase.create();
        }
        return eglBase.getEglBaseContext();
    }

    public static synchronized void clearEglBase() {
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }
}
