/*
 * Exercises opening meetings through the app's link scheme. link builds the VIEW intent a browser
 * would send and resolves it through the installed manifest; it fails unless that intent lands on
 * CustomSchemeOpenActivity. Each test opens such a link, checks whether the join page is started,
 * and joins from there. It then checks the result through ConferenceDataManager, the toasts, the
 * in-meeting screen and the server's conference state. Accounts and meetings are always made on
 * the server before Vera logs in through the app.
 */
package com.weldefen.vp.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.weldefen.data.conference.ConferenceDataManager;
import com.weldefen.vp.meeting.inconf.main.InConfMainActivity;
import com.weldefen.vp.meeting.join.JoinMeetingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Open a meeting by link: a meeting link (the scheme the manifest gives CustomSchemeOpenActivity) without a
 * meeting id opens nothing; the link of the meeting another account created opens the join page with its id filled
 * in, and joining opens the in-meeting screen on that meeting; a link opened while in it is refused. The link a group
 * meeting's window shares joins that running meeting: the server counts the joiner in it.
 */
@RunWith(ChatTestRunner.class)
public class OpenMeetingLinkJobTest {

    /**
     * Created before each test and stopped after it; both the screens and the server calls go
     * through it.
     */
    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void aLinkWithoutIdOpensNothingAndTheMeetingsLinkJoinsIt() throws Exception {
        support.server.createAccount(2, "13966662001", "secret123", "Vera");
        support.server.createAccount(2, "13966662002", "secret456", "Olek");
        String olekToken = support.loginElsewhere(2, "13966662002", "secret456");
        JsonObject meeting = support.post("/api/meeting/create", olekToken, "topic", "Release plan");
        String inviteId = meeting.get("confInviteId").getAsString();
        assertNotNull(ChatTestSupport.loginThroughApp("13966662001", "secret123"));

        // The link carries only a user name and no meeting id.
        CustomSchemeOpenActivity broken = open(link("weldefen://meeting?user_name=Vera"));
        assertTrue("a link without a meeting id closes", broken.isFinishing());
        // A short 500 ms wait is enough to show that no join page follows.
        assertNull("and opens no join page", ChatTestSupport.startedActivity(JoinMeetingActivity.class, 500));

        // The conf_id parameter carries the invite id, not the conference id.
        CustomSchemeOpenActivity linked = open(link("weldefen://meeting?conf_id=" + inviteId + "&user_name=Vera"));
        assertTrue(linked.isFinishing());
        Intent joinIntent = ChatTestSupport.startedActivity(JoinMeetingActivity.class, 3000);
        assertNotNull("the link opens the join page", joinIntent);
        JoinMeetingActivity join = support.open(JoinMeetingActivity.class, joinIntent);
        assertEquals(inviteId, ((EditText) join.findViewById(R.id.cet_meeting_id)).getText().toString());
        ((EditText) join.findViewById(R.id.cet_nick_name)).setText("Vera");
        // Puts the clock a second past uptime, so the join tap is not dropped as too fast after
        // the previous one.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        join.findViewById(R.id.btn_join_conference).performClick();
        assertNotNull("joining opens the in-meeting screen",
                ChatTestSupport.startedActivity(InConfMainActivity.class, 5000));
        // Joining by invite id must resolve to the meeting's conference id and name in the shared
        // conference data.
        assertEquals(meeting.get("confId").getAsString(), ConferenceDataManager.getInstance().getCurrentParams().getConfId());
        assertEquals("Release plan", ConferenceDataManager.getInstance().getCurrentParams().getConfName());

        // A second link to the same meeting while already in it; the returned activity is not
        // needed.
        open(link("weldefen://meeting?conf_id=" + inviteId));
        assertEquals("a link opened while in the meeting is refused",
                RuntimeEnvironment.getApplication().getString(
                        R.string.not_allowed_to_join_two_conference_calls_at_the_same_time),
                ShadowToast.getTextOfLatestToast());
        // After the refusal, no join page may start.
        assertNull(ChatTestSupport.startedActivity(JoinMeetingActivity.class, 500));
    }

    @Test
    public void aGroupMeetingsSharedLinkJoinsIt() throws Exception {
        String vera = support.server.createAccount(2, "13966662001", "secret123", "Vera");
        String olek = support.server.createAccount(2, "13966662002", "secret456", "Olek");
        String olekToken = support.loginElsewhere(2, "13966662002", "secret456");
        // The group holds only Olek, so Vera can reach its meeting only through the shared link.
        String group = support.server.createGroup(olek, "Band");
        // the id a group meeting's window shares ("Invite to the meeting"), as the server runs the meeting
        String conference = support.post("/api/group/conference/start", olekToken, "group_id", group, "members", "")
                .get("conference").getAsString();
        assertNotNull(ChatTestSupport.loginThroughApp("13966662001", "secret123"));
        // buildInviteLink gives the same URI the group meeting's window shares; link asserts that
        // the manifest routes it to the scheme screen.
        open(link(com.weldefen.data.invite.InviteHelper.buildInviteLink(conference)));
        JoinMeetingActivity join = support.open(JoinMeetingActivity.class,
                ChatTestSupport.startedActivity(JoinMeetingActivity.class, 3000));
        ((EditText) join.findViewById(R.id.cet_nick_name)).setText("Vera");
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        join.findViewById(R.id.btn_join_conference).performClick();
        InConfMainActivity inConf = support.open(InConfMainActivity.class,
                ChatTestSupport.startedActivity(InConfMainActivity.class, 5000));
        // firstView searches the whole window for a shown under_mid_txt view whose text is the
        // conference id, waiting up to 60000 ms.
        assertTrue("the meeting page shows the meeting's id under its title", ChatTestSupport.idleUntil(() ->
                ChatTestSupport.firstView(inConf.getWindow().getDecorView(), v -> v.getId() == R.id.under_mid_txt
                        && v.isShown() && conference.equals(((TextView) v).getText().toString())) != null, 60000));
        // The poll returns as soon as Vera's code is found, with whether its state is ACTIVE; if
        // she is not listed yet, it returns false and polls again.
        assertTrue("joining by the group meeting's link enters it: the server counts Vera in it",
                ChatTestSupport.idleUntil(() -> {
                    for (com.google.gson.JsonElement m : support.serverCall(olekToken, "api/group/conference/state",
                            "group_id", group).getAsJsonObject("payload").getAsJsonArray("meeting")) {
                        if (vera.equals(m.getAsJsonObject().get("code").getAsString())) {
                            return "ACTIVE".equals(m.getAsJsonObject().get("state").getAsString());
                        }
                    }
                    return false;
                }, 60000));

        // Vera leaves by back and Olek hangs up: the meeting has ended, and its shared link says so
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        // The clock was moved just before, so the back press is treated as a fresh user action.
        inConf.onBackPressed();
        assertTrue(ChatTestSupport.idleUntil(inConf::isFinishing, 60000));
        support.closeLast();
        // Olek's hang-up ends the meeting on the server while Vera is already out of it.
        support.post("/api/group/conference/member_state", olekToken, "group_id", group, "state", "HANGUP");
        open(link(com.weldefen.data.invite.InviteHelper.buildInviteLink(conference)));
        JoinMeetingActivity again = support.open(JoinMeetingActivity.class,
                ChatTestSupport.startedActivity(JoinMeetingActivity.class, 3000));
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        // Tapping join on the ended meeting's link must give the literal toast checked below, not
        // open the meeting.
        again.findViewById(R.id.btn_join_conference).performClick();
        assertTrue("an ended group meeting's link says it has ended", ChatTestSupport.idleUntil(() ->
                "This meeting has ended".equals(ShadowToast.getTextOfLatestToast()), 60000));
    }

    /** The VIEW intent a browser sends for the link, resolved to its screen through the manifest. */
    private static Intent link(String uri) {
        // BROWSABLE is added because a link opened from a browser carries that category, and
        // resolution must match it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution goes through the installed manifest, so a broken intent filter fails here
        // rather than later.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("the manifest routes " + uri, target);
        assertEquals(CustomSchemeOpenActivity.class.getName(), target.activityInfo.name);
        // Pinning the resolved package and class makes the intent explicit, so it opens exactly
        // the screen the manifest chose.
        return view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /**
     * Opens the scheme screen through support; the returned activity lets callers check
     * isFinishing.
     */
    private CustomSchemeOpenActivity open(Intent intent) {
        return support.open(CustomSchemeOpenActivity.class, intent);
    }
}
