package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat;

import org.junit.After;

/** A test of the participants sheet or hand-up list: the meeting it opens is closed after it. */
public abstract class HostMeetingTestBase {
    protected HostMeeting m;

    @After
    public void closeMeeting() throws Exception {
        if (m != null) {
            m.stop();
        }
    }
}
