/*
 * Sets up accounts, a friendship and a group on the test server, logs Mira in through the app, and
 * drives the contacts tab's search pages. The first test covers the local friend search and the
 * group search in SearchSelectActivity once the hub has stored the group. It then covers the
 * server search reached through the "more" row, and the no-result message for an unknown ID. The
 * second test finds a stranger by user code on the server, sends a friend request from their card,
 * and checks it through the stranger's own server session. texts reads what screens show,
 * lineWithText finds the row to tap, and open taps a view and opens the activity that tap started.
 */
package com.nordevan.pellaro.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.impl.GroupDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Search: the contacts tab's search bar finds a friend by name among the stored contacts; its "more" row
 * asks the server (InviteApi.searchMore), which finds another account by phone number; an unknown ID searched there
 * (the bar's search button) is reported as no result. The account's group, stored by the hub, is found by its name in
 * the pickers' search. Also adding a friend by ID: the account the server search finds by its user ID is asked to be
 * a friend from its card.
 */
@RunWith(ChatTestRunner.class)
public class SearchJobTest {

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
    public void searchFindsTheFriendThenTheServerFindsAStrangerAndReportsAnUnknownId() {
        String me = support.server.createAccount(2, "13912345678", "secret123", "Mira");
        support.server.createAccount(2, "13987654321", "secret456", "Olek");
        support.server.createAccount(2, "13900000004", "secret789", "Pavel");
        // Olek, logged in outside the app, adds Mira as a friend before she logs in, so the
        // contacts tab has a friend to find.
        support.serverCall(support.loginElsewhere(2, "13987654321", "secret456"), "api/friend/add", "code", me);
        // A group owned by Mira, which the hub is expected to store locally.
        support.server.createGroup(me, "Choir");

        Intent intent = ChatTestSupport.loginThroughApp("13912345678", "secret123");
        assertNotNull("the login lands on the chat hub", intent);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        support.closeAtStop(hub);
        hub.get().findViewById(R.id.radio_btn_contact).performClick();
        ListView contacts = hub.get().findViewById(R.id.lv_contact);
        assertTrue("the contacts tab gets the friend",
                ChatTestSupport.idleUntil(() -> texts(contacts).contains("Olek"), 8000));
        // The search bar is looked up under the contacts list view, where it sits.
        Activity search = open(BaseSearchActivity.class, contacts.findViewById(R.id.layout_search));

        EditText key = search.findViewById(R.id.edit_filter);
        View results = search.findViewById(R.id.recyclerView);
        key.setText("Olek");
        assertTrue("the friend is found", ChatTestSupport.idleUntil(() -> texts(results).contains("Olek"), 5000));
        // The no-result message must stay hidden while matches are shown.
        assertEquals("no \"No result\" above the results", View.GONE,
                search.findViewById(R.id.tv_no_result).getVisibility());
        // Waits up to a minute for exactly one stored group, the Choir group made above.
        assertTrue("the hub stores the account's groups", ChatTestSupport.idleUntil(() ->
                DatabaseManager.getDao(GroupDao.class).queryAll().size() == 1, 60000));
        SearchSelectActivity.start(search, null, true);
        Activity picker = support.open(SearchSelectActivity.class, ChatTestSupport.startedActivity(SearchSelectActivity.class, 3000));
        ((EditText) picker.findViewById(R.id.edit_filter)).setText("Choir");
        assertTrue("the picker's search finds the group by name", ChatTestSupport.idleUntil(
                () -> texts(picker.findViewById(R.id.lv_user)).contains("Choir"), 60000));
        support.closeLast();

        // Pavel's number, an account that is no friend of Mira's, so only the "more" row leads to
        // it.
        key.setText("13900000004");
        String more = search.getString(R.string.more);
        assertTrue("the more row shows", ChatTestSupport.idleUntil(() -> texts(results).contains(more), 5000));
        Activity server = open(SearchMoreActivity.class, lineWithText(results, more));
        View users = server.findViewById(R.id.lv_user);
        assertTrue("the server finds the stranger by phone",
                ChatTestSupport.idleUntil(() -> texts(users).contains("Pavel"), 5000));

        EditText serverKey = server.findViewById(R.id.edit_filter);
        serverKey.setText("u-nobody");
        // Climbs from the search field until an ancestor holds the right-hand search button, since
        // that button sits in the bar around the field rather than under it.
        View bar = serverKey;
        while (bar.findViewById(R.id.rightLayout) == null) {
            bar = (View) bar.getParent();
        }
        bar.findViewById(R.id.rightLayout).performClick();
        TextView noResult = server.findViewById(R.id.tv_no_result);
        assertTrue("an unknown ID is reported",
                ChatTestSupport.idleUntil(() -> noResult.getVisibility() == View.VISIBLE, 5000));
        // After the unknown ID is searched, Pavel's row from the earlier phone search is no longer
        // shown.
        assertEquals(-1, texts(users).indexOf("Pavel"));
    }

    /** Adding a friend by ID: the stranger the server search finds by user ID is asked to be a friend from their card. */
    @Test
    public void strangerFoundByIdIsAskedToBeAFriendFromTheirCard() {
        String me = support.server.createAccount(2, "13912345678", "secret123", "Mira");
        String olekCode = support.server.createAccount(2, "13987654321", "secret456", "Olek");
        String olek = support.loginElsewhere(2, "13987654321", "secret456");

        Intent intent = ChatTestSupport.loginThroughApp("13912345678", "secret123");
        assertNotNull("the login lands on the chat hub", intent);
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        support.closeAtStop(hub);
        hub.get().findViewById(R.id.radio_btn_contact).performClick();
        ListView contacts = hub.get().findViewById(R.id.lv_contact);
        ChatTestSupport.idleUntil(() -> contacts.getAdapter() != null, 5000);
        Activity search = open(BaseSearchActivity.class, contacts.findViewById(R.id.layout_search));
        ((EditText) search.findViewById(R.id.edit_filter)).setText(olekCode);
        View results = search.findViewById(R.id.recyclerView);
        String more = search.getString(R.string.more);
        assertTrue(ChatTestSupport.idleUntil(() -> texts(results).contains(more), 5000));
        Activity server = open(SearchMoreActivity.class, lineWithText(results, more));
        ListView users = server.findViewById(R.id.lv_user);
        assertTrue("the server finds the account by its ID",
                ChatTestSupport.idleUntil(() -> texts(users).contains("Olek"), 5000));
        // Picks the last row whose views show Olek; each row is rendered afresh from the adapter
        // rather than taken from the list's laid-out children.
        int position = -1;
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            if (texts(users.getAdapter().getView(i, null, users)).contains("Olek")) {
                position = i;
            }
        }
        // Drains earlier person-page intents so the one read after the item click comes from this
        // click.
        ChatTestSupport.nextStarted(PersonageInfoActi.class);
        // Clicks the row through the list, so the list's item click handling runs with the row's
        // view, position and id.
        users.performItemClick(users.getAdapter().getView(position, null, users), position, users.getItemIdAtPosition(position));
        Intent cardIntent = ChatTestSupport.nextStarted(PersonageInfoActi.class);
        assertNotNull("the result opens the person's card", cardIntent);
        ActivityController<PersonageInfoActi> card =
                Robolectric.buildActivity(PersonageInfoActi.class, cardIntent).setup().visible();
        support.closeAtStop(card);
        View apply = card.get().findViewById(R.id.btn_apply_friend);
        assertTrue("a stranger's card offers to add the friend",
                ChatTestSupport.idleUntil(() -> apply.getVisibility() == View.VISIBLE, 5000));
        apply.performClick();

        // Sending the request is expected to finish the card within five seconds.
        assertTrue("the card closes once the request is sent", ChatTestSupport.idleUntil(card.get()::isFinishing, 5000));
        // Reads Olek's invitations through his own server session; exactly one must exist, and it
        // must be from Mira.
        JsonArray requests = support.serverCall(olek, "api/invite/list").getAsJsonArray("payload");
        assertEquals(1, requests.size());
        assertEquals(me, requests.get(0).getAsJsonObject().get("sender_code").getAsString());
    }

    /**
     * Drains any earlier intent for the type, taps the view, waits up to three seconds for a new
     * one and opens the activity from it.
     */
    private <T extends Activity> T open(Class<T> type, View tapped) {
        ChatTestSupport.nextStarted(type);
        tapped.performClick();
        Intent started = ChatTestSupport.startedActivity(type, 3000);
        assertNotNull(type.getSimpleName() + " opens", started);
        return support.open(type, started);
    }

    /** The texts of the shown text views under the view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE yields nothing and its children are not visited, so hidden
        // rows and GONE messages never count.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // TextView is checked first, so an EditText under the view also yields the text typed into
        // it.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ListView) {
            // Every row of a ListView is built through the adapter with getView(i, null, list), so
            // rows count even if they are not laid out; an adapter that is still null yields no
            // rows.
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                texts.addAll(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            // Other view groups, such as a RecyclerView, are walked child by child, so only their
            // attached children count.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The clickable row holding a text view with this text. */
    private static View lineWithText(View view, String text) {
        // The text must match exactly; the walk then climbs to the nearest ancestor with a click
        // listener, stopping at the top view when none has one.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (v.getParent() instanceof View && !v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            // Searches the children depth first and returns the first match; it returns null when
            // nothing under this view matches.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = lineWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
