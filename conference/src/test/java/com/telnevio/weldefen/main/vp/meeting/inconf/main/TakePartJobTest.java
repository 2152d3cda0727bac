/*
 * Exercises a meeting the app has joined, driving the meeting screen's buttons and reading the
 * results back from the process-wide conference state, the remote peer's event feed, the audio
 * manager and started services. takePart runs its steps in order on one screen, so each step
 * relies on the state the previous one left; the mic, for example, is turned back on before its
 * level is checked. The two other tests call the controller's video pause and resume run directly.
 * One gives it the real, laid-out grid, and the other gives it a RecyclerView that has never been
 * laid out.
 */
package com.telnevio.weldefen.main.vp.meeting.inconf.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.media.ZendaNexFacade;
import com.telnevio.weldefen.main.service.InConferenceService;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.meeting.inconf.participantchat.RemotePeer;
import com.zendanex.sdk.listener.ConnectionStateListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Take part in a meeting the app joined: grid with each peer, duration, mic and camera
 * toggles, mic level, switch camera, speaker/earpiece, full-screen pick, foreground notification,
 * rejoin.
 */
@RunWith(ConferenceTestRunner.class)
public class TakePartJobTest {
    /**
     * Fresh joined meeting for each test, closed again in tearDown.
     */
    private InConfTestSupport t;

    @Before
    public void setUp() throws Exception {
        // Each test starts already inside the media room, with its screen, activity and fragment
        // set.
        t = InConfTestSupport.joinMeeting("Weekly");
    }

    @After
    public void tearDown() throws Exception {
        t.stop();
    }

    @Test
    public void takePart() throws Exception {
        InConfMainFragment f = t.fragment;
        // grid: me, then the other peer once it joins the media room
        String peer = t.peerJoinsMedia(t.server().meeting(t.meeting[0]).hostCode(), "Peer");
        // A grid count of two means the app's own tile plus the peer's.
        assertTrue(EntryTestSupport.idleUntil(() -> t.gridCount() == 2, 15000));
        // The peer's events naming the app's code show that the peer saw the app join.
        assertTrue(t.peerEvents(peer).contains(t.myCode()));

        // duration ticks
        String before = f.timeText.getText().toString();
        // The text captured before the wait must change and must keep the hh:mm:ss form, for
        // example 00:00:07.
        assertTrue(EntryTestSupport.idleUntil(() -> !f.timeText.getText().toString().equals(before)
                && f.timeText.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"), 5000));

        // mic off / on: the button state, the conference state and the peer's view of my producer
        int mute = MediaSessionManager.getInstance().getConference().getPersonalConfMute();
        ShellTestSupport.passClickGuard();
        f.muteButton.performClick();
        // The conference state must flip on the click, and the button's tag must hold the new
        // value.
        int newMute = MediaSessionManager.getInstance().getConference().getPersonalConfMute();
        assertNotEquals(mute, newMute);
        assertEquals(newMute, f.muteButton.getTag());
        assertTrue(EntryTestSupport.idleUntil(() -> {
            try {
                // A new value of 0 means the peer must see producerResumed; any other value means
                // producerPaused.
                return t.peerEvents(peer).contains(newMute == 0 ? "producerResumed" : "producerPaused");
            } catch (Exception e) {
                return false;
            }
        }, 10000));

        // mic level: with the mic on, the button shows the level of the microphone's stats (the
        // stand-in microphone gives 0.5 while it produces)
        if (newMute != 0) {
            ShellTestSupport.passClickGuard();
            f.muteButton.performClick();
        }
        // The level drawing appears only while the mic is producing, hence the mic-on step just
        // before.
        assertTrue(EntryTestSupport.idleUntil(() -> f.muteButton.getBackground() != null
                && shadowOf(f.muteButton.getBackground()).getCreatedFromResId() == R.drawable.ic_mute_decibel_6, 10000));

        // camera off / on
        int video = MediaSessionManager.getInstance().getConference().getPersonalVideoEnable();
        ShellTestSupport.passClickGuard();
        f.videoOpenButton.performClick();
        // Checked must equal whether video was 0 before the click, meaning it is 0 no longer.
        assertNotEquals(video, MediaSessionManager.getInstance().getConference().getPersonalVideoEnable());
        assertEquals(video == 0, f.videoOpenButton.getChecked());

        // switch camera (shown while the camera is on)
        if (f.switchCameraLayout.getVisibility() != android.view.View.VISIBLE) {
            ShellTestSupport.passClickGuard();
            f.videoOpenButton.performClick();
        }
        boolean front = MediaSessionManager.getInstance().isFrontCamera();
        ShellTestSupport.passClickGuard();
        f.switchCameraLayout.performClick();
        // The result of the wait is not asserted; the assertNotEquals that follows reports the
        // failure.
        EntryTestSupport.idleUntil(() -> MediaSessionManager.getInstance().isFrontCamera() != front, 3000);
        assertNotEquals(front, MediaSessionManager.getInstance().isFrontCamera());

        // speaker <-> earpiece
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        ShellTestSupport.passClickGuard();
        f.speakerButton.performClick();
        // Whatever the first click chose is read from the AudioManager. The tag must then read 1
        // for speaker and 0 for earpiece, and a second click must flip it back.
        boolean speakerOn = am.isSpeakerphoneOn();
        assertEquals(speakerOn ? 1 : 0, f.speakerButton.getTag());
        ShellTestSupport.passClickGuard();
        f.speakerButton.performClick();
        assertEquals(!speakerOn, am.isSpeakerphoneOn());

        // full-screen pick: tapping the peer's tile selects it
        int pos = -1;
        // Grid positions line up with the session's participant list, so any laid-out tile whose
        // code is not the app's is clicked. The last such tile wins, and pos stays -1 when none is
        // laid out.
        for (int i = 0; i < t.gridCount(); i++) {
            android.view.View tile = f.participantRecyclerView.getLayoutManager().findViewByPosition(i);
            if (tile != null && !t.myCode().equals(MediaSessionManager.getInstance().getSession()
                    .getParticipantListFromMemory().get(i).getCode())) {
                pos = i;
                tile.findViewById(R.id.participant_layout).performClick();
            }
        }
        assertTrue(pos >= 0);
        assertTrue(EntryTestSupport.idleUntil(
                () -> peer.equals(MediaSessionManager.getInstance().getSession().getSelectedCode()), 5000));
        // The selected code must also be the one shown by the full-screen renderer.
        assertEquals(peer, f.videoRenderer.getSurfaceViewRendererTagCode());

        // foreground notification while in the meeting
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(InConferenceService.class.getName(), started.getComponent().getClassName());
        // Creating the service runs its onCreate, which records the foreground notification that
        // is read next.
        InConferenceService service = Robolectric.buildService(InConferenceService.class, started).create().get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals(service.getString(R.string.meeting_in_progress),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // a dropped connection: the app rejoins the room and the peer sees it come back
        t.server().roomPeers(t.roomId());
        // Calls the screen's connection callback directly, just as a dropped link would.
        f.getController().view.onConnectionStateChanged(ConnectionStateListener.ConnectionState.DISCONNECTED);
        assertTrue(EntryTestSupport.idleUntil(() -> {
            try {
                String ev = t.peerEvents(peer);
                // For example, "...newPeer...peerClosed...newPeer" passes. The contains check
                // stops the first join from passing alone, because lastIndexOf gives -1 when there
                // is no peerClosed.
                return ev.lastIndexOf("newPeer") > ev.lastIndexOf("peerClosed") && ev.contains("peerClosed");
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        // After the rejoin the server lists the app in the room again, and the screen stays open.
        assertTrue(t.server().roomPeers(t.roomId()).contains(t.myCode()));
        assertFalse(t.activity.isFinishing());
    }

    @Test
    public void pausedVideoResumesOnceOnScreen() throws Exception {
        InConfMainFragment f = t.fragment;
        // The wait covers both the tile and a consumer for the peer's video, since the pause below
        // needs that consumer.
        String peer = t.peerJoinsMedia(t.server().meeting(t.meeting[0]).hostCode(), "Peer");
        assertTrue(EntryTestSupport.idleUntil(() -> t.gridCount() == 2
                && ZendaNexFacade.getConsumerWrapperByCode(peer) != null, 15000));
        // paused while its tile was off-screen, then the list settles with the tile on screen
        ZendaNexFacade.pauseVideoConsumer(peer);
        assertTrue(EntryTestSupport.idleUntil(() -> ZendaNexFacade.isConsumerPausedByCode(peer), 5000));
        // A run over the laid-out grid, with the peer's tile visible, must resume the paused
        // consumer.
        f.controller.submitVideoPauseResumeRequest(f.participantRecyclerView,
                MediaSessionManager.getInstance().getSession().getParticipantListFromMemory(), 0);
        assertTrue(EntryTestSupport.idleUntil(() -> !ZendaNexFacade.isConsumerPausedByCode(peer), 10000));
    }

    @Test
    public void gridNotLaidOutPausesNoVideo() throws Exception {
        InConfMainFragment f = t.fragment;
        String peer = t.peerJoinsMedia(t.server().meeting(t.meeting[0]).hostCode(), "Peer");
        assertTrue(EntryTestSupport.idleUntil(() -> t.gridCount() == 2
                && ZendaNexFacade.getConsumerWrapperByCode(peer) != null, 15000));
        // a run over the laid-out grid: my tile and the peer's are the visible range
        f.controller.submitVideoPauseResumeRequest(f.participantRecyclerView,
                MediaSessionManager.getInstance().getSession().getParticipantListFromMemory(), 0);
        // A condition that never holds makes idleUntil keep the looper running for the whole wait,
        // so the first run can finish before the third member joins.
        EntryTestSupport.idleUntil(() -> false, 300);
        // a third member joins; the next run comes while the grid has nothing laid out, so there is
        // no visible range and no one is paused
        RemotePeer cat = RemotePeer.visitor(t.srv.port, "device-cat-" + System.nanoTime(), "Cat");
        cat.joinMeeting(t.meeting[0]);
        cat.joinRoom(t.roomId(), true, true);
        assertTrue(EntryTestSupport.idleUntil(() -> t.gridCount() == 3
                && ZendaNexFacade.getConsumerWrapperByCode(cat.code) != null, 15000));
        assertFalse(ZendaNexFacade.isConsumerPausedByCode(cat.code));
        // This RecyclerView has a layout manager but no adapter and is never laid out, so it has
        // no children and no visible range.
        RecyclerView bare = new RecyclerView(t.activity);
        bare.setLayoutManager(new LinearLayoutManager(t.activity));
        f.controller.submitVideoPauseResumeRequest(bare,
                MediaSessionManager.getInstance().getSession().getParticipantListFromMemory(), 0);
        // The poll must never succeed: Cat's consumer has to stay unpaused for the whole second.
        assertFalse(EntryTestSupport.idleUntil(() -> ZendaNexFacade.isConsumerPausedByCode(cat.code), 1000));
    }
}
