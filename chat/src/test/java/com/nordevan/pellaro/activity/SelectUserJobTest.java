/*
 * Exercises SelectUserActivity as reached from the do-not-disturb white list, with friendships and
 * a team set up on the test server before the app logs in. The first test checks the picker's
 * search, then picks a friend on the contacts page, commits, and reads the white list's count and
 * single row. The second picks a friend, opens a team's member page and taps the same friend to
 * unpick them, and the picker must stay open. The helpers follow one path: open taps a view and
 * builds the screen it started, showContactsPage switches the picker's segment by touch, and row
 * finds a list row by its title.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.search.SearchSelectActivity;
import com.nordevan.pellaro.activity.setting.GeneralSettingActivity;
import com.nordevan.pellaro.activity.setting.NewMessageNotificationsAct;
import com.nordevan.pellaro.activity.setting.NotDisturbWhiteListActivity;
import com.nordevan.pellaro.activity.team.SelectTeamMemberActivity;
import com.nordevan.pellaro.fragment.adapter.ListRow;
import com.nordevan.pellaro.view.segmentcontrol.SegmentControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The shared picker: after the contacts tab got the friends, the do-not-disturb white list (Me, general settings, new message notifications) asks
 * SelectUserActivity for people; the friend picked on the picker's contacts page comes back to the white list, which
 * shows and keeps it, and the picker closes. The picker's search finds a friend too.
 */
@RunWith(ChatTestRunner.class)
public class SelectUserJobTest {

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
    public void friendPickedForTheWhiteListComesBackToIt() {
        String me = support.server.createAccount(2, "13912345678", "secret123", "Mira");
        support.server.createAccount(2, "13987654321", "secret456", "Olek");
        support.server.createAccount(2, "13900000004", "secret789", "Pavel");
        // Each friend sends the add request from its own server login, so both friendships exist
        // before the app logs in.
        support.serverCall(support.loginElsewhere(2, "13987654321", "secret456"), "api/friend/add", "code", me);
        support.serverCall(support.loginElsewhere(2, "13900000004", "secret789"), "api/friend/add", "code", me);

        Intent intent = ChatTestSupport.loginThroughApp("13912345678", "secret123");
        assertNotNull("the login lands on the chat hub", intent);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        support.closeAtStop(hub);
        hub.get().findViewById(R.id.radio_btn_contact).performClick();
        ListView friends = hub.get().findViewById(R.id.lv_contact);
        // The picker is opened only after both friends show on the hub's contacts tab, within 8 s.
        assertTrue("the contacts tab gets the friends", ChatTestSupport.idleUntil(
                () -> row(friends, "Olek") != null && row(friends, "Pavel") != null, 8000));
        Activity whiteList = openWhiteList(hub);
        Activity picker = open(SelectUserActivity.class, whiteList.findViewById(R.id.rightLayout));
        // The filter is a lower-case part of the name; the search is given up to 60 s to list the
        // match.
        Activity search = open(SearchSelectActivity.class, picker.findViewById(R.id.layout_search));
        ((EditText) search.findViewById(R.id.edit_filter)).setText("pav");
        assertTrue("the picker's search finds a friend", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.texts(search.findViewById(R.id.lv_user)).contains("Pavel"), 60000));
        // Closes the most recently opened screen, the search, so the picker is on top again.
        support.closeLast();

        ListView contacts = showContactsPage(picker);
        assertTrue("the picker's contacts page lists the friends",
                ChatTestSupport.idleUntil(() -> row(contacts, "Pavel") != null && row(contacts, "Olek") != null, 5000));
        // line is the row's clickable view, kept in the ListRow tag that row returns.
        row(contacts, "Pavel").line.performClick();
        // The confirm label is the ok string followed by the count in brackets, for example OK(1)
        // after one pick.
        assertTrue("the single pick's confirm reads OK with the count", ChatTestSupport.idleUntil(() -> ChatTestSupport
                .texts(picker.findViewById(R.id.rightLayout)).contains(picker.getString(R.string.ok) + "(1)"), 3000));
        // the picker ignores a commit tap within 500 ms of the clock's start (ClickUtils.isFastClick)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        picker.findViewById(R.id.rightLayout).performClick();

        assertTrue("the picker closes", ChatTestSupport.idleUntil(picker::isFinishing, 5000));
        TextView count = whiteList.findViewById(R.id.count_tv);
        // The white list's counter shows the one person handed back.
        assertEquals("1", count.getText().toString());
        ListView list = whiteList.findViewById(R.id.lvrecent_msg_list);
        ListAdapter adapter = list.getAdapter();
        // Real rows only: the adapter count less the header and footer views must be exactly one.
        assertEquals(1, adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View shown = adapter.getView(list.getHeaderViewsCount(), null, list);
        // The first real row's second child holds the picked friend's name.
        assertEquals("Pavel", ((TextView) ((ViewGroup) shown).getChildAt(1)).getText().toString());
    }

    /** A friend picked on the picker's contacts page is unpicked by a tap on the friend's row in a team's page. */
    @Test
    public void friendPickedOnContactsIsUnpickedOnTheTeamPage() {
        String me = support.server.createAccount(2, "13912345678", "secret123", "Mira");
        String pavel = support.server.createAccount(2, "13900000004", "secret789", "Pavel");
        support.serverCall(support.loginElsewhere(2, "13900000004", "secret789"), "api/friend/add", "code", me);
        Intent intent = ChatTestSupport.loginThroughApp("13912345678", "secret123");
        assertNotNull("the login lands on the chat hub", intent);
        String mine = support.loginElsewhere(2, "13912345678", "secret123");
        // The team is created from a server session of the app user, and its id is read from
        // payload.dept_id, so the friend can be added to it.
        String team = support.serverCall(mine, "api/dept/team/create", "name", "Harbour Works")
                .getAsJsonObject("payload").get("dept_id").getAsString();
        support.serverCall(mine, "api/dept/member/add", "dept_id", team, "code", pavel);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        support.closeAtStop(hub);
        Activity whiteList = openWhiteList(hub);
        Activity picker = open(SelectUserActivity.class, whiteList.findViewById(R.id.rightLayout));
        ListView contacts = showContactsPage(picker);
        assertTrue("the picker's contacts page lists the friend",
                ChatTestSupport.idleUntil(() -> row(contacts, "Pavel") != null, 60000));
        // a confirm with nobody picked only asks for one, and a pick right after it is not yet committed
        // (ClickUtils.isFastClick)
        picker.findViewById(R.id.rightLayout).performClick();
        // This tap follows the empty confirm straight away; the wait below checks that the pick
        // still shows in the label.
        row(contacts, "Pavel").line.performClick();
        assertTrue("the friend is picked", ChatTestSupport.idleUntil(() -> ChatTestSupport
                .texts(picker.findViewById(R.id.rightLayout)).contains(picker.getString(R.string.ok) + "(1)"), 3000));

        // Searched under the contacts list view, which also holds the list of teams.
        ListView teams = contacts.findViewById(R.id.listview_company);
        assertTrue("the picker lists the team", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.shownRow(teams, "Harbour Works") != null, 60000));
        View teamRow = ChatTestSupport.shownRow(teams, "Harbour Works");
        int at = teams.getPositionForView(teamRow);
        // Discards any earlier SelectTeamMemberActivity start, so the Intent captured after the
        // tap is this one.
        ChatTestSupport.nextStarted(SelectTeamMemberActivity.class);
        // Passes the row's own position and the adapter's id for it, as a real tap on the row
        // would.
        teams.performItemClick(teamRow, at, teams.getItemIdAtPosition(at));
        Activity teamPage = support.open(SelectTeamMemberActivity.class,
                ChatTestSupport.startedActivity(SelectTeamMemberActivity.class, 3000));
        ListView members = teamPage.findViewById(R.id.xlv_team_list);
        assertTrue("the team's page lists the friend",
                ChatTestSupport.idleUntil(() -> row(members, "Pavel") != null, 60000));
        // Runs the main looper for one second so that the next tap is not dropped as too quick
        // after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(members, "Pavel").line.performClick();

        // The friend's check box on the team page must clear within 5 s.
        assertTrue("a tap on the picked friend unpicks the friend", ChatTestSupport.idleUntil(
                () -> !row(members, "Pavel").check.isChecked(), 5000));
        // The picker staying open shows the unpick handed nothing back to the white list.
        assertFalse("nothing is handed back", picker.isFinishing());
    }

    /** Opens the do-not-disturb white list from the hub's settings tab. */
    private Activity openWhiteList(ActivityController<MainActivity> hub) {
        hub.get().findViewById(R.id.radio_btn_setting).performClick();
        ChatTestSupport.idleUntil(() -> hub.get().findViewById(R.id.rl_mine_general_setting) != null, 3000);
        Activity settings = open(GeneralSettingActivity.class, hub.get().findViewById(R.id.rl_mine_general_setting));
        Activity notifications = open(NewMessageNotificationsAct.class,
                settings.findViewById(R.id.layout_new_message_remind));
        return open(NotDisturbWhiteListActivity.class, notifications.findViewById(R.id.rl_white_list));
    }

    /** Turns the picker to its contacts page with a tap on the bottom segment's right half. */
    private static ListView showContactsPage(Activity picker) {
        // The condition never holds, so this only runs the main looper for 200 ms, letting the
        // picker lay out before the segment's width is read.
        ChatTestSupport.idleUntil(() -> false, 200);
        SegmentControl segments = picker.findViewById(R.id.segment_control_bottom);
        assertTrue(segments.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // Three quarters of the width is the middle of the right half, 5 px from the top; a down
        // and an up at the same point and time make a tap.
        float x = segments.getWidth() * 0.75f;
        segments.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        segments.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        return picker.findViewById(R.id.lv_contact);
    }

    /** Taps the view and builds the screen of this class it started. */
    private <T extends Activity> T open(Class<T> type, View tapped) {
        // Discards any earlier start of this class, so the Intent awaited after the tap is the one
        // this tap caused.
        ChatTestSupport.nextStarted(type);
        tapped.performClick();
        Intent started = ChatTestSupport.startedActivity(type, 3000);
        assertNotNull(type.getSimpleName() + " opens", started);
        return support.open(type, started);
    }

    private static ListRow row(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        // Scans only between the header and footer views; a null adapter or no title match gives
        // null. Each row's view is built fresh by getView, and its tag must be a ListRow or the
        // cast throws.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            ListRow row = (ListRow) adapter.getView(i, null, list).getTag();
            if (title.contentEquals(row.title.getText())) {
                return row;
            }
        }
        return null;
    }
}
