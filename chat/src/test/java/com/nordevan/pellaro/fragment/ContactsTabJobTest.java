/*
 * Drives the app's hub end to end against the test server that ChatTestSupport starts. Friends,
 * requests and organisations are made through server calls from other sessions, then the app logs
 * in as Mira and its contacts tab is read back. The helpers turn the list's adapter into plain
 * strings: rows gives a letter header and a name for each friend, and texts gives every TextView
 * in each row. pullDown feeds a raw drag that asks the list to refresh. Each test leaves its hub
 * controller in the hub field, so tearDown can end its lifecycle before the server stops.
 */
package com.nordevan.pellaro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.team.ContactsTeamMemberListActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.DeptDao;
import com.nordevan.pellaro.database.biz.pojo.DeptSelfPojo;
import com.nordevan.pellaro.fragment.adapter.ListRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts tab: after a login, the hub's contacts tab lists the friends made at the server sorted by their
 * names' pinyin under letter headers, shows the groups entry, and badges the request still waiting for an answer; a
 * pull on the list brings the entries of the two organisations the account made meanwhile, and the second opens.
 */
@RunWith(ChatTestRunner.class)
public class ContactsTabJobTest {

    /**
     * Started fresh before each test and stopped after it. Its server field creates accounts, and
     * its helpers log in other sessions and call the API.
     */
    private ChatTestSupport support;
    /**
     * Set only by openContactsTab. It stays null when a test fails before the hub is built, which
     * tearDown checks for.
     */
    private ActivityController<MainActivity> hub;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // Ends the hub in lifecycle order (pause, stop, destroy) while the server still runs.
        if (hub != null) {
            hub.pause().stop().destroy();
        }
        support.stop();
    }

    @Test
    public void contactsTabSortsFriendsByPinyinAndBadgesTheWaitingRequest() {
        // Mira is the account the app logs in as. The returned code is what the friend and request
        // calls below address.
        String me = support.server.createAccount(2, "13912345678", "secret123", "Mira");
        // The order here differs from the expected order. A plain code-point sort would put Zora
        // before lowercase anna, but the tab must list anna first and put the escaped name under B
        // between the two.
        String[][] friends = {{"13900000001", "Zora"}, {"13900000002", "\u767d\u96ea"}, {"13900000003", "anna"}};
        // Each friend logs in on its own session and adds Mira. Status 0 in the envelope is the
        // success check used throughout.
        for (String[] f : friends) {
            support.server.createAccount(2, f[0], "pw-" + f[0], f[1]);
            String token = support.loginElsewhere(2, f[0], "pw-" + f[0]);
            assertEquals(0, support.serverCall(token, "api/friend/add", "code", me).get("status").getAsInt());
        }
        support.server.createAccount(2, "13900000004", "pw4", "Pavel");
        String pavel = support.loginElsewhere(2, "13900000004", "pw4");
        // Pavel only applies and is never accepted. So he must raise the badge to 1 without adding
        // a fourth friend row.
        assertEquals(0, support.serverCall(pavel, "api/friend/apply", "code", me).get("status").getAsInt());

        // A separate server session for Mira, used later to create organisations while the app
        // stays logged in.
        String mine = support.loginElsewhere(2, "13912345678", "secret123");
        ListView list = openContactsTab();
        TextView badge = list.findViewById(R.id.tv_badge);
        // Polls until both the three rows and the visible badge are there, since the friends and
        // the request count may arrive in separate loads.
        assertTrue("the friends and the request count arrive", ChatTestSupport.idleUntil(
                () -> rows(list).size() == 3 && badge.getVisibility() == View.VISIBLE, 8000));

        // rows puts a visible letter header in front of the name, so "A anna" means anna opens the
        // A section. A row whose header is hidden would read as the bare name.
        List<String> rows = rows(list);
        assertEquals("A anna", rows.get(0));
        assertEquals("B \u767d\u96ea", rows.get(1));
        assertEquals("Z Zora", rows.get(2));
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_group).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_apply_friend).getVisibility());

        // These organisations are made at the server after the tab has loaded, so they can only
        // appear if the pull refreshes the list.
        assertEquals(0, support.serverCall(mine, "api/dept/team/create", "name", "Nordhaven").get("status").getAsInt());
        assertEquals(0, support.serverCall(mine, "api/dept/team/create", "name", "Quay Studio").get("status").getAsInt());
        pullDown(list);
        ListView teams = list.findViewById(R.id.listview_company);
        assertTrue("a pull brings the organisation entry", ChatTestSupport.idleUntil(
                () -> texts(teams).contains("Nordhaven"), 5000));
        // Looked up as a shown row rather than as a text, because the tap below needs that row's
        // view.
        assertTrue("the second organisation shows too", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.shownRow(teams, "Quay Studio") != null, 5000));
        ChatTestSupport.tapText(ChatTestSupport.shownRow(teams, "Quay Studio"), "Quay Studio");
        Intent chart = ChatTestSupport.startedActivity(ContactsTeamMemberListActivity.class, 3000);
        assertNotNull("the second organisation's row opens its chart", chart);
        // The chart receives the tapped organisation as a serialized DeptSelfPojo under
        // parent_deep_info. Its name proves that the second row, not the first, was opened.
        assertEquals("Quay Studio", ((DeptSelfPojo) chart.getSerializableExtra("parent_deep_info")).getDeptName());
    }

    /** A pull stores the organisation the account made meanwhile with the company the server names for it. */
    @Test
    public void pulledOrganisationIsStoredWithItsCompany() {
        support.server.createAccount(2, "13912345678", "secret123", "Mira");
        String mine = support.loginElsewhere(2, "13912345678", "secret123");
        ListView list = openContactsTab();
        assertTrue("the contacts tab shows", ChatTestSupport.idleUntil(
                () -> list.findViewById(R.id.layout_group).getVisibility() == View.VISIBLE, 8000));

        // The server's dept_id for the new team. It is used below both as the database key and as
        // the expected company id.
        String team = support.serverCall(mine, "api/dept/team/create", "name", "Nordhaven")
                .getAsJsonObject("payload").get("dept_id").getAsString();
        pullDown(list);
        ListView teams = list.findViewById(R.id.listview_company);
        assertTrue("a pull brings the organisation entry", ChatTestSupport.idleUntil(
                () -> texts(teams).contains("Nordhaven"), 5000));
        // Read straight from the app's database through DeptDao, after the pull has shown the
        // entry.
        DeptSelfPojo stored = DatabaseManager.getDao(DeptDao.class).getDeptById(team);
        assertEquals("the stored team keeps its company", "Nordhaven", stored.getCompanyname());
        assertEquals(team, stored.getCompanyid());
    }

    /** Mira logs in through the app and turns to the hub's contacts tab. */
    private ListView openContactsTab() {
        Intent intent = ChatTestSupport.loginThroughApp("13912345678", "secret123");
        assertNotNull("the login lands on the chat hub", intent);
        // setup drives the activity to resumed, and visible attaches it to a window so its views
        // lay out and take clicks and touches.
        hub = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        hub.get().findViewById(R.id.radio_btn_contact).performClick();
        return hub.get().findViewById(R.id.lv_contact);
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(View list) {
        // The finger goes down at y 10, then moves from y 60 to 610 in steps of 50. That is 12
        // moves, each stamped t plus its y, and it lifts at 610 at t plus 700, a 600-pixel drag
        // down.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 610, 0));
    }

    /** The texts of the rows the list draws. */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        // getView with a null convert view builds a fresh row for each position, so the result
        // follows the adapter's data, not what is on screen. A null adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    /**
     * Depth-first walk. A TextView, including subclasses such as Button and EditText, adds its
     * text; a ViewGroup recurses into its children in order; any other view adds nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Each friend row the list draws: its letter header (when shown) and name. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return rows;
        }
        // The adapter's positions include the ListView's header and footer views, so the loop
        // skips both ends. For example, a count of 5 with one header and one footer visits
        // positions 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // Each data row's tag must be a ListRow holding its header and title views; any other
            // tag throws ClassCastException here.
            ListRow row = (ListRow) adapter.getView(i, null, list).getTag();
            String header = row.header.getVisibility() == View.VISIBLE ? row.header.getText() + " " : "";
            rows.add(header + row.title.getText());
        }
        return rows;
    }
}
