package com.telnevio.weldefen.main.vp.meeting.inconf.handup;

import static com.telnevio.weldefen.main.vp.meeting.inconf.handup.HandUpJobTest.handRaised;
import static com.telnevio.weldefen.main.vp.meeting.inconf.handup.HandUpJobTest.listNames;
import static com.telnevio.weldefen.main.vp.meeting.inconf.handup.HandUpJobTest.openList;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.awaitCommand;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.idle;
import static com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.participantchat.ParticipantChatFragment;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeeting;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.HostMeetingTestBase;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.RemotePeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the hand-up list: it lists the raised hands in the participants list's order (not in
 * the order the hands went up); a hand put down leaves it; "refuse all" answers everyone with one
 * command and empties it.
 */
@RunWith(ConferenceTestRunner.class)
public class HandUpOrderRulesTest extends HostMeetingTestBase {

    @Test
    public void listFollowsParticipantOrder() throws Exception {
        m = HostMeeting.appCreates("13900139031");
        RemotePeer bob = m.peerJoins("Bob", true, true);
        RemotePeer cat = m.peerJoins("Cat", true, true);
        RemotePeer dan = m.peerJoins("Dan", true, true);
        ParticipantChatFragment sheet = m.openSheet();
        assertTrue(idle(() -> names(sheet).size() == 4, 15000));
        List<String> order = names(sheet).subList(1, 4); // after me

        // hands go up in the order Dan, Bob, Cat
        dan.sendCommand("hand_up", 1, 1, dan.code);
        assertTrue(idle(() -> handRaised(dan.code), 10000));
        bob.sendCommand("hand_up", 1, 1, bob.code);
        assertTrue(idle(() -> handRaised(bob.code), 10000));
        cat.sendCommand("hand_up", 1, 1, cat.code);
        assertTrue(idle(() -> handRaised(cat.code), 10000));
        sheet.dismiss();

        HandUpActivity page = openList(m);
        assertEquals(order, listNames(page));
        page.finish();

        // Bob puts his hand down himself: he leaves the list, the others keep their order
        bob.sendCommand("hand_up", 3, 1, bob.code);
        assertTrue(idle(() -> !handRaised(bob.code), 10000));
        page = openList(m);
        List<String> rest = new ArrayList<>(order);
        rest.remove("Bob");
        assertEquals(rest, listNames(page));

        // refuse all: one command for everyone, the list empties
        ShellTestSupport.passClickGuard();
        page.findViewById(R.id.rightLayout).performClick();
        idle(() -> true, 0);
        assertEquals(0, awaitCommand(cat, "hand_up", 3).get("scope").getAsInt());
        awaitCommand(dan, "hand_up", 3);
        assertEquals(0, listNames(page).size());
    }
}
