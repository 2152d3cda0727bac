/*
 * Tests creating a group through the UI under Robolectric, against the test server from
 * ChatTestSupport. In the first, the user goes from the hub's Contacts tab to the group list, then
 * the contact picker, then GroupCreateActivity, renames the group and adds a member; the server's
 * members and queued messages, the local database and the open group list are then checked. In the
 * second, the session is ended from another login before create is tapped, and the test checks the
 * re-login dialog and that the next account keeps none of the earlier account's groups. The
 * helpers pickContact, rowNamed, listShows and textIn find rows by their text in the view tree.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.group.GroupCreateActivity;
import com.nordevan.pellaro.activity.group.GroupNameActivity;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.database.DaoManager;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.database.dao.group.GroupDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Create a group: from the hub's contacts tab the user opens the groups, starts a new group, picks a
 * contact, names the group on GroupCreateActivity (a blank name is refused) and creates it; the server holds both
 * members, the other member is told, and the group shows in the creator's group list.
 */
@RunWith(ChatTestRunner.class)
public class GroupCreateJobTest {

    /**
     * Fresh per test and stopped in tearDown. Activities are opened through its open method.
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
    public void newGroupFromContactIsCreatedAndListed() {
        String me = support.server.createAccount(2, "13922220001", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922220002", "secret456", "Olek");
        String pia = support.server.createAccount(2, "13922220003", "secret789", "Pia");
        // Only friends are offered in the picker, so both are befriended before login.
        support.server.befriend(me, olek);
        support.server.befriend(me, pia);

        MainActivity main = support.open(MainActivity.class,
                ChatTestSupport.loginThroughApp("13922220001", "secret123"));
        main.findViewById(R.id.radio_btn_contact).performClick();
        assertTrue("the contacts tab offers the groups", ChatTestSupport.idleUntil(
                () -> main.findViewById(R.id.layout_group) != null, 3000));
        main.findViewById(R.id.layout_group).performClick();
        GroupListActivity groups = support.open(GroupListActivity.class,
                ChatTestSupport.startedActivity(GroupListActivity.class, 3000));

        groups.findViewById(R.id.id_tv_new_group).performClick();
        SelectUserActivity picker = support.open(SelectUserActivity.class,
                ChatTestSupport.startedActivity(SelectUserActivity.class, 3000));
        pickContact(picker, "Olek");

        GroupCreateActivity create = support.open(GroupCreateActivity.class,
                ChatTestSupport.startedActivity(GroupCreateActivity.class, 5000));
        TextView name = create.findViewById(R.id.tv_group_name);
        // The default name joins the creator's and the picked member's names with a comma.
        assertEquals("Mira,Olek", name.getText().toString());

        create.findViewById(R.id.rl_group_name).performClick();
        // The intent is kept so that the naming page's result can be handed back to create below.
        Intent nameIntent = ChatTestSupport.startedActivity(GroupNameActivity.class, 3000);
        GroupNameActivity naming = support.open(GroupNameActivity.class, nameIntent);
        EditText edit = naming.findViewById(R.id.edit_group_name);
        // A name of spaces only counts as blank.
        edit.setText("   ");
        naming.findViewById(R.id.rightLayout).performClick();
        // A refused name leaves the naming page open and shows a toast.
        assertTrue("a blank name is refused", !naming.isFinishing() && ShadowToast.getLatestToast() != null);
        edit.setText("Weekend hikers");
        naming.findViewById(R.id.rightLayout).performClick();
        assertTrue(naming.isFinishing());
        // Robolectric does not deliver the result itself, so the naming page's code and intent are
        // passed to create by hand.
        shadowOf(create).receiveResult(nameIntent, shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());
        assertEquals("Weekend hikers", name.getText().toString());

        create.findViewById(R.id.layout_add_member).performClick();
        pickContact(support.open(SelectUserActivity.class,
                ChatTestSupport.startedActivity(SelectUserActivity.class, 3000)), "Pia");
        TextView count = create.findViewById(R.id.group_bar_member);
        // "(3 " means three members, counting the creator.
        assertTrue("the page counts the added member", ChatTestSupport.idleUntil(
                () -> count.getText().toString().contains("(3 "), 3000));

        create.findViewById(R.id.rightLayout).performClick();
        assertTrue("the server makes the group", ChatTestSupport.idleUntil(
                () -> support.server.groupNamed("Weekend hikers") != null && create.isFinishing(), 8000));
        String groupId = support.server.groupNamed("Weekend hikers");
        Map<String, Integer> members = support.server.groupMembers(groupId);
        assertEquals(3, members.size());
        // The creator is stored with 10 and each added member with 0.
        assertEquals(Integer.valueOf(10), members.get(me));
        assertEquals(Integer.valueOf(0), members.get(olek));
        assertEquals(Integer.valueOf(0), members.get(pia));
        for (String member : new String[]{olek, pia}) {
            // Each member must have a queued message holding "gadd" and the new group's id.
            assertTrue("the members are told of the new group", support.server.queuedMessages(member).stream()
                    .anyMatch(m -> m.contains("\"gadd\"") && m.contains(groupId)));
        }
        assertNotNull("the group is stored", DaoManager.getDao(GroupDao.class).queryByGroupId(groupId));

        // The group list opened earlier is still alive and must show the new group without being
        // reopened.
        ListView list = groups.findViewById(R.id.xlv_group_list);
        assertTrue("the creator's group list shows it", ChatTestSupport.idleUntil(
                () -> listShows(list, "Weekend hikers"), 8000));
    }

    /**
     * The session ends elsewhere while the page is open: create asks to log in again and leaves the page usable; the
     * account logged in next is shown none of its groups.
     */
    @Test
    public void createAfterTheSessionEndedElsewhereAsksToLogInAgain() {
        String me = support.server.createAccount(2, "13922220011", "secret123", "Mira");
        String olek = support.server.createAccount(2, "13922220012", "secret456", "Olek");
        support.server.befriend(me, olek);
        // Choir is the group the next account must not see kept.
        support.server.createGroup(me, "Choir");

        MainActivity main = support.open(MainActivity.class,
                ChatTestSupport.loginThroughApp("13922220011", "secret123"));
        main.findViewById(R.id.radio_btn_contact).performClick();
        assertTrue(ChatTestSupport.idleUntil(() -> main.findViewById(R.id.layout_group) != null, 60000));
        main.findViewById(R.id.layout_group).performClick();
        GroupListActivity groups = support.open(GroupListActivity.class,
                ChatTestSupport.startedActivity(GroupListActivity.class, 60000));
        groups.findViewById(R.id.id_tv_new_group).performClick();
        pickContact(support.open(SelectUserActivity.class,
                ChatTestSupport.startedActivity(SelectUserActivity.class, 60000)), "Olek");
        GroupCreateActivity create = support.open(GroupCreateActivity.class,
                ChatTestSupport.startedActivity(GroupCreateActivity.class, 60000));

        // Logging out other sessions from a second login ends the app's session while the create
        // page is open.
        support.serverCall(support.loginElsewhere(2, "13922220011", "secret123"), "api/user/logout_other");
        ChatTestSupport.tap(create.findViewById(R.id.rightLayout));
        // It waits for the dialog to show and for the create button to be enabled again, so the
        // page stays usable.
        assertTrue("the user is asked to log in again", ChatTestSupport.idleUntil(() -> {
            AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
            return asked != null && asked.isShowing() && create.findViewById(R.id.rightLayout).isEnabled();
        }, 60000));
        assertEquals("Login expired, please log in again",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse("the page stays", create.isFinishing());
        // The default name was never changed, so a group named "Mira,Olek" would mean the create
        // had gone through.
        assertNull(support.server.groupNamed("Mira,Olek"));
        assertTrue(ChatTestSupport.tapDialogButton(create.getString(R.string.login)));
        assertNotNull("the dialog opens the login", ChatTestSupport.startedActivity(LoginActivity.class, 60000));

        // the next account logs in: the group list kept in memory, which its group list shows first, has none of Mira's
        support.server.createAccount(2, "13922220013", "secret789", "Pia");
        assertNotNull(ChatTestSupport.loginThroughApp("13922220013", "secret789"));
        // These are the group names held in memory, which the group list shows first after login.
        List<String> kept = ChatTestSupport.keptGroupNames();
        assertFalse("no group of Mira's is kept: " + kept, kept.contains("Choir"));
    }

    /** Taps the picker's contacts segment, scrolls to the contact's row and taps it (a tap picks and commits). */
    private static void pickContact(SelectUserActivity picker, String name) {
        View segments = picker.findViewById(R.id.segment_control_bottom);
        // The condition is always false, so this simply idles 300 ms before the picker is
        // measured.
        ChatTestSupport.idleUntil(() -> false, 300);
        // The tap position below depends on the width, so it waits for layout.
        ChatTestSupport.idleUntil(() -> segments.getWidth() > 0, 60000);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at three quarters of the width and y 5 lands on the contacts segment.
        segments.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, segments.getWidth() * 0.75f, 5, 0));
        ListView contacts = picker.findViewById(R.id.lv_contact);
        View[] row = new View[1];
        assertTrue("the picker lists " + name, ChatTestSupport.idleUntil(() -> {
            // Selecting the matching item scrolls it into view, because rowNamed searches only
            // laid-out child views.
            for (int i = 0; contacts.getAdapter() != null && i < contacts.getAdapter().getCount(); i++) {
                Object item = contacts.getAdapter().getItem(i);
                if (item instanceof User && name.equals(((User) item).getShowName())) {
                    contacts.setSelection(i);
                }
            }
            return (row[0] = rowNamed(contacts, name)) != null;
        }, 60000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // a tap within 500 ms of the last is ignored
        row[0].performClick();
    }

    /**
     * It expects each list child to be a LinearLayout whose second child is the row. It returns
     * that row when its text matches, or null when none does.
     */
    private static View rowNamed(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (item instanceof LinearLayout && ((LinearLayout) item).getChildCount() > 1) {
                View row = ((LinearLayout) item).getChildAt(1);
                if (row instanceof ViewGroup && textIn(row, name)) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Only the children currently laid out are checked, so a row scrolled out of view is not
     * found.
     */
    private static boolean listShows(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textIn(list.getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * It searches depth first for an exact text match. A TextView ends the search on its branch,
     * since it is not a ViewGroup.
     */
    private static boolean textIn(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (textIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
