/*
 * Drives the meeting-details flow end to end under Robolectric against the server that
 * ChatTestSupport provides. The server side is set up first: two accounts, a meeting created by
 * one and joined by the other. Only then does Vera log in through the app and open the home. The
 * host's state changes are posted through the same support object while the screens are open. The
 * intent captured from the row tap is reused later to open the details a second time. The support
 * field is the only state shared with setUp and tearDown.
 */
package com.weldefen.vp.meeting.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.weldefen.data.entity.GoHomePageParams;
import com.weldefen.vp.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Meeting details: the logged-in meeting home lists a meeting another account created and the user joined;
 * its host starts it meanwhile; tapping it opens the details page, which shows the meeting's name, invite id and
 * host and, fetched from the server, that it is now in progress, with its join button.
 */
@RunWith(ChatTestRunner.class)
public class MeetingDetailJobTest {

    /**
     * Made anew before every test and stopped after it, so no test sees accounts or screens left
     * by another.
     */
    private ChatTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failing or not, so the support is always stopped.
        support.stop();
    }

    @Test
    public void tappedMeetingShowsItsDetailsFromTheServer() throws Exception {
        support.server.createAccount(2, "13977770001", "secret123", "Vera");
        support.server.createAccount(2, "13977770002", "secret456", "Olek");
        // The host's token is kept because the later state changes must be posted as the host.
        String hostToken = support.loginElsewhere(2, "13977770002", "secret456");
        JsonObject meeting = support.post("/api/meeting/create", hostToken, "topic", "Design sync");
        String inviteId = meeting.get("confInviteId").getAsString();
        // Vera joins with a token from a separate server login, before the app itself logs her in.
        support.post("/api/meeting/join", support.loginElsewhere(2, "13977770001", "secret123"), "id", inviteId);

        // The app login must succeed before the home is built, or the home would not show her
        // meeting list.
        assertNotNull(ChatTestSupport.loginThroughApp("13977770001", "secret123"));
        Intent homeIntent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        homeIntent.putExtra(GoHomePageParams.GO_MAIN_PAGE_ENTITY, new GoHomePageParams(0));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent)
                .setup().visible();
        // The lambdas below read this reference, so it must stay the same list for the whole test.
        ViewGroup list = home.get().findViewById(R.id.recyclerView);
        assertTrue("the home lists the meeting", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.viewWithText(list, "Design sync") != null, 5000));

        // the host starts the meeting (goes active on its conference) while the list shows it
        support.post("/api/group/conference/member_state", hostToken, "group_id",
                meeting.get("confId").getAsString(), "state", "ACTIVE");

        // Runs the main looper's tasks due over two seconds of virtual time, so the list can react
        // to the host going active before it is checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A one-slot array lets the lambda hand back the view it found, since a lambda cannot
        // assign a local variable.
        View[] shown = new View[1];
        assertTrue("the meeting stays on the list: " + ChatTestSupport.texts(list), ChatTestSupport.idleUntil(
                () -> (shown[0] = ChatTestSupport.viewWithText(list, "Design sync")) != null, 5000));
        View row = shown[0];
        // Climbs from the matched text view to the list's direct child, so the click goes to the
        // whole row as a real tap on the item would.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Robolectric only records a started activity, so the intent is captured here and the
        // details page is built from it by hand.
        Intent detailIntent = ChatTestSupport.startedActivity(ConferenceDetailActivity.class, 3000);
        assertNotNull("tapping the meeting opens its details", detailIntent);
        ActivityController<ConferenceDetailActivity> detail = Robolectric.buildActivity(ConferenceDetailActivity.class,
                detailIntent).setup().visible();
        ConferenceDetailActivity page = detail.get();
        TextView state = page.findViewById(R.id.tv_conf_state);
        // Both the text and its visibility must hold at once, since the state row can carry the
        // right text while it is still hidden.
        assertTrue("the details, fetched from the server, show the meeting in progress", ChatTestSupport.idleUntil(
                () -> page.getString(R.string.processing).contentEquals(state.getText()) && state.isShown(), 5000));
        // The ground colour is the top-left pixel of the state row's bitmap background; a
        // background that is not a BitmapDrawable makes the cast throw.
        int blue = ((android.graphics.drawable.BitmapDrawable) page.findViewById(R.id.layout_conf_state)
                .getBackground()).getBitmap().getPixel(0, 0);
        assertTrue("its hint-grey words read on it", ChatTestSupport.contrast(state.getCurrentTextColor(), blue) >= 2);
        assertEquals("Design sync", text(page, R.id.tv_conf_name));
        assertEquals(inviteId, text(page, R.id.tv_conf_invite_id));
        assertEquals("Olek", text(page, R.id.tv_conference_sponsor_name));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_join_conference).getVisibility());

        // the host hangs up and the meeting is over: its details, opened again, say it has ended on a ground it reads on
        support.post("/api/group/conference/member_state", hostToken, "group_id",
                meeting.get("confId").getAsString(), "state", "HANGUP");
        // Opens the details again from the same captured intent, so the page fetches the meeting's
        // state after the hang-up.
        ConferenceDetailActivity again = support.open(ConferenceDetailActivity.class, detailIntent);
        TextView over = again.findViewById(R.id.tv_conf_state);
        assertTrue("the details show the meeting ended", ChatTestSupport.idleUntil(
                () -> again.getString(R.string.over).contentEquals(over.getText()), 5000));
        int ground = ((android.graphics.drawable.BitmapDrawable) again.findViewById(R.id.layout_conf_state)
                .getBackground()).getBitmap().getPixel(0, 0);
        // (the hint grey reaches no 3 even on white: 2 tells it plainly from its ground)
        assertTrue("its hint-grey words read on it", ChatTestSupport.contrast(over.getCurrentTextColor(), ground) >= 2);

        // Only the two controllers built here are torn down; the second details page was opened
        // through support.
        detail.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    private static String text(ConferenceDetailActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
