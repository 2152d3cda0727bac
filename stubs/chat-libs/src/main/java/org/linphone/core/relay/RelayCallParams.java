// Stand-in for the linphone 3.x call parameters (org.linphone.core.LinphoneCallParams, not served): video on/off,
// bandwidth wishes and custom headers, carried with the INVITE / accept / update through the SIP relay.
package org.linphone.core.relay;

import org.linphone.core.LinphoneCallParams;

import java.util.LinkedHashMap;
import java.util.Map;

final class RelayCallParams implements LinphoneCallParams {
    private boolean video;
    private int audioBandwidth;
    private final Map<String, String> headers = new LinkedHashMap<>();

    RelayCallParams(boolean video) {
        this.video = video;
    }

    RelayCallParams copy() {
        RelayCallParams p = new RelayCallParams(video);
        p.audioBandwidth = audioBandwidth;
        p.headers.putAll(headers);
        return p;
    }

    Map<String, String> headers() {
        return headers;
    }

    @Override
    public void setVideoEnabled(boolean enabled) {
        video = enabled;
    }

    @Override
    public boolean getVideoEnabled() {
        return video;
    }

    @Override
    public void setAudioBandwidth(int value) {
        audioBandwidth = value;
    }

    @Override
    public void addCustomHeader(String name, String value) {
        if (name != null) {
            headers.put(name, value);
        }
    }
}
