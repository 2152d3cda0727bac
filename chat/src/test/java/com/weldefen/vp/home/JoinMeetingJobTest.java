/*
 * Drives the join-by-id flow under Robolectric against the test server that ChatTestSupport runs,
 * with a second account acting through its own HTTP calls. The app logs in through its own screens
 * and opens the home and the join screen, which it starts as intents that the test then builds and
 * clicks. The host's side is read back through `stateSeenBy`, which asks the server as the host.
 * One test runs several stages in order on the same join screen: an unknown id, the real invite
 * id, leaving by back, then a group meeting ended by its host. `userPause` moves the main looper's
 * clock between taps.
 */
package com.weldefen.vp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.weldefen.data.conference.ConferenceDataManager;
import com.weldefen.data.entity.GoConfPageParams;
import com.weldefen.data.entity.GoHomePageParams;
import com.weldefen.vp.meeting.detail.ConferenceDetailActivity;
import com.weldefen.vp.meeting.inconf.main.InConfMainActivity;
import com.weldefen.vp.meeting.join.JoinMeetingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Meeting module, join by id: from the logged-in meeting home the user opens "join", types an id no meeting
 * has and is told so; then types the id of the meeting another account created, joins it under a nickname and the
 * in-meeting screen opens on that meeting, where the host sees the user. Leaving it by back, the user is gone from the
 * meeting for the host, and the meeting stays in the user's list. A group meeting joined there by its id and left
 * reads as ended in its details, and its home row loses Join, once it has ended.
 */
@RunWith(ChatTestRunner.class)
public class JoinMeetingJobTest {

    /**
     * The running test environment: server, its address and call helpers. It is replaced for each
     * test and stopped after it.
     */
    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        // Flows in the app that ask for permissions go on without a prompt in the way.
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // Runs after each test even when it fails, so the server started in setUp never outlives
        // its test.
        support.stop();
    }

    /** The other account's own client: a form POST to the server, its session token in the header. */
    private JsonObject post(String path, String token, String... form) throws Exception {
        // The form holds name/value pairs in turn, so ("type", "2", "account", "x") gives
        // type=2&account=x. Only values are URL-encoded. An odd count throws at form[i + 1].
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // The address is the test server's host and port, so path must begin with a slash.
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + support.address + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The login call passes null, since there is no session yet.
        if (token != null) {
            http.setRequestProperty("token", token);
        }
        // The body must be written before the response is read. A non-2xx status makes
        // getInputStream throw, which fails the test.
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            // The whole response must be one JSON object.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The member's state in the meeting as an account's own client reads it (null: not in it). */
    private String stateSeenBy(String token, String confId, String member) {
        // Asks the server, as the token's account, for the group conference state of confId, and
        // walks payload.meeting for the entry whose code is member.
        for (com.google.gson.JsonElement e : support.serverCall(token, "api/group/conference/state", "group_id", confId)
                .getAsJsonObject("payload").getAsJsonArray("meeting")) {
            if (member.equals(e.getAsJsonObject().get("code").getAsString())) {
                String state = e.getAsJsonObject().get("state").getAsString();
                // Only ACTIVE counts as being in the meeting. Any other state, or no entry at all,
                // gives null, so callers compare against "ACTIVE" or null.
                return "ACTIVE".equals(state) ? state : null;
            }
        }
        return null;
    }

    private static void userPause() {
        // Advances the simulated clock by two seconds, running whatever comes due, so the next tap
        // is not dropped as too quick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void unknownIdIsReportedAndAKnownIdJoinsTheMeeting() throws Exception {
        // The returned values serve as member codes: vera is matched against each entry's code,
        // and olek owns the group later on.
        String vera = support.server.createAccount(2, "13966660001", "secret123", "Vera");
        String olek = support.server.createAccount(2, "13966660002", "secret456", "Olek");
        // The host logs in over HTTP with a device id of its own, so its token is separate from
        // the app's session.
        String hostToken = post("/api/user/login", null, "type", "2", "account", "13966660002",
                "password", "secret456", "device_id", "host-phone").getAsJsonObject("payload").get("token").getAsString();
        JsonObject meeting = post("/api/meeting/create", hostToken, "topic", "Design sync")
                .getAsJsonObject("payload");
        // The invite id is what a user types. The app's own params carry confId, which is a
        // different field.
        String inviteId = meeting.get("confInviteId").getAsString();

        // The app itself logs in as Vera through its login screens.
        assertNotNull(ChatTestSupport.loginThroughApp("13966660001", "secret123"));
        Intent homeIntent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        homeIntent.putExtra(GoHomePageParams.GO_MAIN_PAGE_ENTITY, new GoHomePageParams(0));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent)
                .setup().visible();
        userPause();
        // Robolectric does not launch started activities. `startedActivity` waits up to 3000 ms
        // for the intent and returns null if none comes, and the test builds the screen from it.
        home.get().findViewById(R.id.layout_join_conf).performClick();
        Intent join = ChatTestSupport.startedActivity(JoinMeetingActivity.class, 3000);
        assertNotNull("the logged home opens the join screen", join);
        ActivityController<JoinMeetingActivity> screen = Robolectric.buildActivity(JoinMeetingActivity.class, join)
                .setup().visible();
        JoinMeetingActivity joining = screen.get();
        EditText id = joining.findViewById(R.id.cet_meeting_id);
        ((EditText) joining.findViewById(R.id.cet_nick_name)).setText("Vera");

        // Only one meeting exists on the server at this point, so this picks an id that cannot be
        // its invite id. If the invite is 100000001 the test types 100000002, otherwise 100000001.
        id.setText("100000001".equals(inviteId) ? "100000002" : "100000001");
        userPause();
        joining.findViewById(R.id.btn_join_conference).performClick();
        // Idles until the latest toast reads the not-found message, or 5 s pass.
        assertTrue("an unknown id is reported", ChatTestSupport.idleUntil(() ->
                "This meeting does not exist".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // The same join screen is reused; the id field is simply overwritten.
        id.setText(inviteId);
        userPause();
        joining.findViewById(R.id.btn_join_conference).performClick();
        Intent inMeeting = ChatTestSupport.startedActivity(InConfMainActivity.class, 5000);
        assertNotNull("joining opens the in-meeting screen", inMeeting);
        // The app's singleton holds the meeting it entered. Its id, name and host name must match
        // what the host created.
        GoConfPageParams current = ConferenceDataManager.getInstance().getCurrentParams();
        assertEquals(meeting.get("confId").getAsString(), current.getConfId());
        assertEquals("Design sync", current.getConfName());
        assertEquals("Olek", current.getConfHostName());
        // Built from the started intent so the in-meeting screen really runs and connects.
        ActivityController<InConfMainActivity> conf = Robolectric.buildActivity(InConfMainActivity.class, inMeeting)
                .setup().visible();
        String confId = current.getConfId();
        // Polls the host's view for up to 60 s until Vera's entry is ACTIVE.
        assertTrue("the host sees the user in the meeting", ChatTestSupport.idleUntil(() ->
                "ACTIVE".equals(stateSeenBy(hostToken, confId, vera)), 60000));

        // the user leaves the meeting by back
        userPause();
        // Back must both finish the screen and drop Vera from the host's view. Each of these is
        // waited for separately.
        conf.get().onBackPressed();
        assertTrue("the in-meeting screen closes", ChatTestSupport.idleUntil(conf.get()::isFinishing, 60000));
        assertTrue("the host no longer sees the user in the meeting", ChatTestSupport.idleUntil(() ->
                stateSeenBy(hostToken, confId, vera) == null, 60000));
        // The list is fetched with the app's own stored token. The check is a substring match of
        // confId in the payload array's JSON text.
        assertTrue("the meeting stays in the user's list", support.serverCall(
                com.nordevan.pellaro.config.SessionConfig.getToken(RuntimeEnvironment.getApplication()), "api/meeting/list")
                .getAsJsonArray("payload").toString().contains(confId));

        // The first in-meeting screen is torn down before a second meeting is joined.
        conf.pause().stop().destroy();

        // a group meeting joined by the id its window shares, left, then ended: its details from the home say so
        String group = support.server.createGroup(olek, "Band");
        id.setText(support.post("/api/group/conference/start", hostToken, "group_id", group, "members", "")
                .get("conference").getAsString());
        userPause();
        joining.findViewById(R.id.btn_join_conference).performClick();
        // `support.open` builds the activity from the started intent; the wait here is up to 60 s.
        InConfMainActivity inGroup = support.open(InConfMainActivity.class,
                ChatTestSupport.startedActivity(InConfMainActivity.class, 60000));
        userPause();
        inGroup.onBackPressed();
        assertTrue(ChatTestSupport.idleUntil(inGroup::isFinishing, 60000));
        // The host posts HANGUP as its member state. The checks below wait for the app to show the
        // group meeting as ended.
        support.post("/api/group/conference/member_state", hostToken, "group_id", group, "state", "HANGUP");
        // Taps the Band row on the still-live home, which is expected to start the details screen.
        assertTrue(ChatTestSupport.tapText(home.get().findViewById(R.id.recyclerView), "Band"));
        ConferenceDetailActivity detail = support.open(ConferenceDetailActivity.class,
                ChatTestSupport.startedActivity(ConferenceDetailActivity.class, 60000));
        // Polls until the state label reads the app's "over" string.
        assertTrue("an ended group meeting's details say it has ended", ChatTestSupport.idleUntil(() -> detail
                .getString(R.string.over).contentEquals(((TextView) detail.findViewById(R.id.tv_conf_state)).getText()),
                60000));
        // Finds the first TextView reading Band and climbs two parents to its row. It takes the
        // row's second child as Join and waits until that child is no longer shown, so this check
        // depends on the row's layout nesting.
        assertTrue("and its home row loses Join", ChatTestSupport.idleUntil(() -> !((android.view.ViewGroup) ChatTestSupport
                .firstView(home.get().findViewById(R.id.recyclerView), v -> v instanceof TextView
                        && "Band".contentEquals(((TextView) v).getText())).getParent().getParent()).getChildAt(1).isShown(),
                60000));

        // The join screen and home are torn down last, since both stayed in use until the end.
        screen.pause().stop().destroy();
        home.pause().stop().destroy();
    }
}
