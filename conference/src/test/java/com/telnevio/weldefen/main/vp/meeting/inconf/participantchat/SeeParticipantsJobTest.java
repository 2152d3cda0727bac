package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat;

import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.camera;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.idle;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.lagIcon;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.mic;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.names;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.row;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.rows;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.participantchat.ParticipantChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;

/**
 * Job: see participants. The sheet lists me and the other peer, each with microphone, camera and
 * network state, and follows the peer's changes as they reach the app through the server.
 */
@RunWith(ConferenceTestRunner.class)
public class SeeParticipantsJobTest extends HostMeetingTestBase {

    @Test
    public void sheetListsMeAndThePeerWithTheirStates() throws Exception {
        m = HostMeeting.appCreates("13900139011");
        RemotePeer bob = m.peerJoins("Bob", true, false); // microphone on, camera off
        // opened once the list has settled, the sheet shows the count at once
        assertTrue(idle(() -> MediaSessionManager.getInstance().getSession().getParticipantListFromMemory().size() == 2, 15000));
        ParticipantChatFragment sheet = m.openSheet();
        TextView count = sheet.getView().findViewById(R.id.tv_participant_count);
        assertEquals("2", count.getText().toString());

        assertTrue(idle(() -> names(sheet).size() == 2 && row(sheet, "Bob") != null
                && mic(row(sheet, "Bob")).equals("mic on"), 15000));
        // me first, labelled as host and me; then the other peer
        String mine = names(sheet).get(0);
        assertTrue(mine, mine.contains(text(R.string.me)) && mine.contains(text(R.string.host)));
        assertEquals("Bob", names(sheet).get(1));

        // the peer: microphone on, camera off
        View bobRow = row(sheet, "Bob");
        assertEquals("camera off", camera(bobRow));
        // my own row: its icons follow my own microphone and camera
        View me = rows(sheet).get(0);
        String myMic = ZendaNexFacade.isProducerReady(ZendaNexFacade.getAudioProducer()) ? "mic on" : "mic off";
        String myCam = ZendaNexFacade.isProducerReady(ZendaNexFacade.getVideoProducer()) ? "camera on" : "camera off";
        assertEquals(myMic, mic(me));
        assertEquals(myCam, camera(me));

        // a third member joins with neither microphone nor camera
        RemotePeer cat = m.peerJoins("Cat", false, false);
        assertTrue(idle(() -> names(sheet).size() == 3 && row(sheet, "Cat") != null, 15000));
        assertEquals("mic off", mic(row(sheet, "Cat")));
        assertEquals("camera off", camera(row(sheet, "Cat")));

        // network: the periodic check measures Bob's media (good: no icon); Cat sends nothing to
        // measure (unknown: the warning icon); my own row never shows one
        assertTrue(idle(() -> ZendaNexFacade.getConsumerScore(bob.code) >= 3
                && lagIcon(row(sheet, "Cat")) == R.drawable.ic_list_lag_level_2, 15000));
        assertEquals(0, lagIcon(row(sheet, "Bob")));
        assertEquals(0, lagIcon(rows(sheet).get(0)));

        // the peer turns its microphone off and on again: the sheet follows
        bob.producer("audio", "pause");
        assertTrue(idle(() -> mic(row(sheet, "Bob")).equals("mic off"), 10000));
        bob.producer("audio", "resume");
        assertTrue(idle(() -> mic(row(sheet, "Bob")).equals("mic on"), 10000));

        // Cat leaves: the list shrinks
        cat.leaveRoom();
        assertTrue(idle(() -> names(sheet).size() == 2 && row(sheet, "Cat") == null, 15000));
    }
}
