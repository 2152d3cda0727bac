// Stand-in for the media SDK (org.zendanex.droid), which no registry serves: join options.
package org.zendanex.droid.lib;

/**
 * Options of a RoomClient. The stand-in device always has a microphone and a camera; the produce
 * flags say whether each starts live (true) or paused (false) after the join.
 */
public class RoomOptions {
    private boolean forceTcp;
    private boolean produceAudio = true;
    private boolean produceVideo = true;

    public RoomOptions setForceTcp(boolean forceTcp) {
        this.forceTcp = forceTcp;
        return this;
    }

    public RoomOptions setProduceAudio(boolean produceAudio) {
        this.produceAudio = produceAudio;
        return this;
    }

    public RoomOptions setProduceVideo(boolean produceVideo) {
        this.produceVideo = produceVideo;
        return this;
    }

    public boolean isProduceAudio() {
        return produceAudio;
    }

    public boolean isProduceVideo() {
        return produceVideo;
    }
}
