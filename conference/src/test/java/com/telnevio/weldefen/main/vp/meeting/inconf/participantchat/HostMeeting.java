package com.telnevio.weldefen.main.vp.meeting.inconf.participantchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.stubs.server.ConferenceServer;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.media.MediaSessionManager;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.home.HomeLogicHandler;
import com.telnevio.weldefen.main.vp.login.PhoneLoginJobTest;
import com.telnevio.weldefen.main.vp.login.PhoneNumberLoginActivity;
import com.telnevio.weldefen.main.vp.meeting.create.CreateMeetingActivity;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.InConfMainActivity;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.InConfMainFragment;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.participantchat.ParticipantChatFragment;
import com.telnevio.weldefen.main.vp.meeting.join.JoinMeetingActivity;
import com.telnevio.weldefen.main.vp.verify.VerifyCodeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A meeting the app is in, with other members driven over HTTP ({@link RemotePeer}), and helpers
 * to read and press what the participants sheet and its dialogs show. Either the app creates the
 * meeting (it is the host) or another member creates it and the app joins by id.
 */
public final class HostMeeting {
    public final EntryTestSupport srv;
    public String inviteId;
    public InConfMainActivity activity;
    public final List<RemotePeer> peers = new ArrayList<>();
    private int deviceCount;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    private HostMeeting(EntryTestSupport srv) {
        this.srv = srv;
    }

    private static HostMeeting startServer() throws Exception {
        if (System.getenv("HOSTMEETING_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        resetApp();
        EntryTestSupport srv = EntryTestSupport.start();
        // the media engine takes the media address from the server list the app keeps
        com.telnevio.weldefen.main.media.ZendaNexFacade.updateGlobalConfig();
        ShellTestSupport.answerPermissionPromptsYes();
        return new HostMeeting(srv);
    }

    /** The app signs in by phone and creates a meeting: home, login, create, meeting screen. */
    public static HostMeeting appCreates(String phone) throws Exception {
        HostMeeting m = startServer();
        HomeActivity home = m.open(HomeActivity.class, null);
        HomeLogicHandler.getInstance().createMeeting(home, null);
        PhoneNumberLoginActivity login = m.open(PhoneNumberLoginActivity.class,
                EntryTestSupport.waitForStart(PhoneNumberLoginActivity.class, 10000));
        VerifyCodeActivity verify = PhoneLoginJobTest.sendCode(login, phone);
        PhoneLoginJobTest.enterCode(verify, m.srv.smsCode(phone));
        CreateMeetingActivity create = m.open(CreateMeetingActivity.class,
                EntryTestSupport.waitForStart(CreateMeetingActivity.class, 10000));
        ShellTestSupport.passClickGuard();
        create.findViewById(R.id.btn_start_meeting).performClick();
        m.enterMeetingScreen();
        m.inviteId = m.server().meeting(m.roomId()).inviteId();
        return m;
    }

    /** Another member (returned as peers.get(0)) creates a meeting; the app joins it by id as "Ann". */
    public static HostMeeting appJoins(String topic) throws Exception {
        HostMeeting m = startServer();
        RemotePeer host = m.newPeer("Hal");
        JsonObject conf = host.createMeeting(topic);
        m.inviteId = conf.get("conferenceInviteId").getAsString();
        HomeActivity home = m.open(HomeActivity.class, null);
        EntryTestSupport.homePresenter(home).joinMeeting(home);
        JoinMeetingActivity page = m.open(JoinMeetingActivity.class,
                EntryTestSupport.waitForStart(JoinMeetingActivity.class, 10000));
        ((EditText) page.findViewById(R.id.cet_nick_name)).setText("Ann");
        ((EditText) page.findViewById(R.id.cet_meeting_id)).setText(m.inviteId);
        ShellTestSupport.passClickGuard();
        page.findViewById(R.id.btn_join_conference).performClick();
        m.enterMeetingScreen();
        host.joinRoom(conf.get("conferenceUri").getAsString(), true, true);
        return m;
    }

    private void enterMeetingScreen() {
        Intent inConf = EntryTestSupport.waitForStart(InConfMainActivity.class, 10000);
        activity = open(InConfMainActivity.class, inConf);
        if (!idle(() -> server().roomPeers(roomId()).contains(myCode()), 15000)) {
            throw new AssertionError("the app did not join the media room");
        }
    }

    private RemotePeer newPeer(String name) throws Exception {
        RemotePeer peer = RemotePeer.visitor(srv.port, "device-" + name + "-" + (++deviceCount) + "-" + System.nanoTime(), name);
        peers.add(peer);
        return peer;
    }

    /** A member signs in, joins the meeting by id and its media room with mic and/or camera. */
    public RemotePeer peerJoins(String name, boolean audio, boolean video) throws Exception {
        RemotePeer peer = newPeer(name);
        peer.joinMeeting(inviteId);
        peer.joinRoom(roomId(), audio, video);
        return peer;
    }

    public ConferenceServer server() {
        return (ConferenceServer) srv.server;
    }

    public String roomId() {
        return MediaSessionManager.getInstance().getConference().getConfId();
    }

    public static String myCode() {
        return AccountMemory.getInstance().getCode();
    }

    public static boolean idle(BooleanSupplier condition, long timeoutMs) {
        return EntryTestSupport.idleUntil(condition, timeoutMs);
    }

    /** Builds and shows an activity of the test; stop() destroys it again. */
    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(cls)
                : Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    /**
     * Closes the test's screens (their presenters release the session and the media room), then
     * drops what the app keeps for the process (account, media session), so the next test starts
     * signed out with no meeting, as a fresh start of the app would.
     */
    public void stop() throws Exception {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                ActivityController<?> c = controllers.get(i);
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // a screen that already finished itself
            }
        }
        resetApp();
        srv.stop();
    }

    private static void resetApp() {
        com.telnevio.weldefen.main.media.ZendaNexFacade.destroyRoomClient();
        MediaSessionManager.getInstance().release();
        AccountMemory.getInstance().reset();
    }

    // ---- the participants sheet ----

    public InConfMainFragment mainFragment() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof InConfMainFragment) {
                return (InConfMainFragment) f;
            }
        }
        throw new AssertionError("no meeting fragment");
    }

    /** Presses the meeting screen's participants button; returns the bottom sheet it opens. */
    public ParticipantChatFragment openSheet() throws Exception {
        ShellTestSupport.passClickGuard(); // the button ignores taps closer than its click interval
        // Let queued list updates run first: the presenter hands counts to the sheet as soon as it
        // exists, and the sheet can only take them once its view is made.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_participant).performClick();
        ParticipantChatFragment[] sheet = new ParticipantChatFragment[1];
        if (!idle(() -> {
            Fragment f = mainFragment().getChildFragmentManager().findFragmentByTag("dialog");
            sheet[0] = f instanceof ParticipantChatFragment ? (ParticipantChatFragment) f : null;
            return sheet[0] != null && sheet[0].getView() != null && list(sheet[0]) != null;
        }, 10000)) {
            throw new AssertionError("the participants sheet did not open");
        }
        return sheet[0];
    }

    public static RecyclerView list(ParticipantChatFragment sheet) {
        View panel = sheet.getView().findViewById(R.id.layout_panel);
        return panel == null ? null : (RecyclerView) panel.findViewById(R.id.recycler_view);
    }

    /** Lays the list out (a phone-sized area) so its rows are bound and can be read. */
    public static List<View> rows(ParticipantChatFragment sheet) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView rv = list(sheet);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1800);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    /** The row whose name starts with the given name, or null. */
    public static View row(ParticipantChatFragment sheet, String name) {
        for (View row : rows(sheet)) {
            String text = ((TextView) row.findViewById(R.id.tv_participant_name)).getText().toString();
            if (text.startsWith(name)) {
                return row;
            }
        }
        return null;
    }

    public static List<String> names(ParticipantChatFragment sheet) {
        List<String> names = new ArrayList<>();
        for (View row : rows(sheet)) {
            names.add(((TextView) row.findViewById(R.id.tv_participant_name)).getText().toString());
        }
        return names;
    }

    /** "mic on"/"mic off" as the row's microphone icon shows it (its placeholder colour). */
    public static String mic(View row) {
        int color = colorOf(row.findViewById(R.id.iv_mute).getBackground());
        return color == 0xFF43A047 ? "mic on" : color == 0xFFE53935 ? "mic off" : "mic ?" + Integer.toHexString(color);
    }

    public static String camera(View row) {
        int color = colorOf(row.findViewById(R.id.iv_video_enable).getBackground());
        return color == 0xFF1E88E5 ? "camera on" : color == 0xFFB71C1C ? "camera off" : "camera ?" + Integer.toHexString(color);
    }

    public static boolean shows(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int colorOf(Drawable d) {
        if (d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null) {
            return ((GradientDrawable) d).getColor().getDefaultColor();
        }
        return 0;
    }

    /** The lag-level icon of the row: its drawable resource, or 0 when hidden. */
    public static int lagIcon(View row) {
        ImageView v = row.findViewById(R.id.iv_lag_level);
        return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
    }

    // ---- dialogs (action sheets, alerts) ----

    /** Presses the entry with this text in the dialog shown last. */
    public static void press(String text) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog is showing (wanted \"" + text + "\")");
        }
        List<View> found = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), text, found);
        if (found.isEmpty()) {
            throw new AssertionError("the dialog has no \"" + text + "\"");
        }
        for (View match : found) { // a title may read like its button: take the one that acts
            View target = match;
            while (target != null && !target.hasOnClickListeners()) {
                target = target.getParent() instanceof View ? (View) target.getParent() : null;
            }
            if (target != null) {
                target.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" is not clickable");
    }

    private static void find(View v, String text, List<View> found) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }

    public static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Waits until the peer has received a new relayed command of this type from the app; returns its "ext". */
    public static JsonObject awaitCommand(RemotePeer peer, String extType, int extValue) {
        JsonObject[] ext = new JsonObject[1];
        if (!idle(() -> {
            try {
                // only the app's commands, and only those after the one awaited last: an earlier
                // command of the same kind (or another peer's) must not stand in for the new one
                List<JsonObject> cmds = peer.readCommands();
                for (int i = peer.awaited; i < cmds.size(); i++) {
                    JsonObject cmd = cmds.get(i);
                    JsonObject e = cmd.getAsJsonObject("ext");
                    if (!extType.equals(e.get("ext_type").getAsString()) || !cmd.has("sid")
                            || !myCode().equals(cmd.get("sid").getAsString())) {
                        continue;
                    }
                    ext[0] = e;
                    if (e.get("ext_value").getAsInt() == extValue) {
                        peer.awaited = i + 1;
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }, 10000)) {
            throw new AssertionError(peer.name + " got no " + extType + "=" + extValue + " (got " + ext[0] + ")");
        }
        return ext[0];
    }
}
