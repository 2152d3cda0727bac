package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.participant.ParticipantAdapter;

/**
 * Payload keys of the participant list's partial rebinds, named for its callers; the values are
 * the list adapter's own keys.
 */
public final class PayloadKeys {
    /** Refreshes only a row's network (lag level) indicator. */
    public static final int NET_QUALITY = ParticipantAdapter.PAYLOAD_LAG_LEVEL;

    private PayloadKeys() {
    }
}
