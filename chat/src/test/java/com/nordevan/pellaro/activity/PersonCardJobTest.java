/*
 * The hub and card controllers are fields so that tearDown can destroy them even when a test fails
 * partway through. They are null-checked because a test may fail before either one is built.
 * loginElsewhere returns session tokens for other logins, which serverCall uses to act as Olek, as
 * Pavel, or as a second session of Mira's own account. Contacts are found through rowOf, which
 * reads each row's ListRow tag from the adapter. Rows are clicked or long-pressed by passing a
 * fresh adapter view to the list. clickableWithText finds a labelled dialog button and climbs to
 * the view that takes taps.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.activity.login.LoginActivity;
import com.nordevan.pellaro.fragment.adapter.ListRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Person card: a friend tapped on the contacts tab opens PersonageInfoActi; a memo name typed there and
 * saved reaches the server (the friend's card as this account sees it carries it) and renames the friend's row on the
 * contacts tab; "send message" opens the one-to-one chat with that friend. A friend long-pressed on the contacts tab
 * is deleted, on both sides, once the confirmation is answered yes.
 */
@RunWith(ChatTestRunner.class)
public class PersonCardJobTest {

    private ChatTestSupport support;
    /**
     * Built inside the tests, destroyed in tearDown.
     */
    private ActivityController<MainActivity> hub;
    /**
     * Reassigned when the card is reopened; tearDown destroys only the one held last.
     */
    private ActivityController<PersonageInfoActi> card;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        // The card sits on top of the hub, so it is torn down first.
        if (card != null) {
            card.pause().stop().destroy();
        }
        if (hub != null) {
            hub.pause().stop().destroy();
        }
        support.stop();
    }

    @Test
    public void memoSavedOnTheCardRenamesTheFriendAndMessageOpensTheChat() {
        String me = support.server.createAccount(2, "13912345678", "secret123", "Mira");
        // The account code, as opposed to the session token that olek holds below; the code is
        // what the card's server lookup and the chat's remote_code use.
        String olekCode = support.server.createAccount(2, "13987654321", "secret456", "Olek");
        support.server.createAccount(2, "13900000004", "secret789", "Pavel");
        String olek = support.loginElsewhere(2, "13987654321", "secret456");
        String pavel = support.loginElsewhere(2, "13900000004", "secret789");
        // Each of the other two accounts sends a friend add to Mira's code, and the test then
        // expects both of them on her contacts tab.
        support.serverCall(olek, "api/friend/add", "code", me);
        support.serverCall(pavel, "api/friend/add", "code", me);
        // A second session for Mira, used to read her server-side view of Olek's card and later to
        // change her password.
        String mineElsewhere = support.loginElsewhere(2, "13912345678", "secret123");

        Intent intent = ChatTestSupport.loginThroughApp("13912345678", "secret123");
        assertNotNull("the login lands on the chat hub", intent);
        hub = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        hub.get().findViewById(R.id.radio_btn_contact).performClick();
        ListView contacts = hub.get().findViewById(R.id.lv_contact);
        assertTrue("both friends are listed", ChatTestSupport.idleUntil(() -> rowOf(contacts, "Pavel") >= 0
                && rowOf(contacts, "Olek") >= 0, 8000));
        // Called once before the tap with its result dropped, so the call after the tap returns an
        // intent launched by that tap.
        ChatTestSupport.nextStarted(PersonageInfoActi.class);
        int position = rowOf(contacts, "Olek");
        // The row view is made fresh by the adapter and never attached; the list's item-click
        // listener gets the position and id, as a real tap would give it.
        contacts.performItemClick(contacts.getAdapter().getView(position, null, contacts), position,
                contacts.getAdapter().getItemId(position));
        Intent opened = ChatTestSupport.nextStarted(PersonageInfoActi.class);
        assertNotNull("tapping the friend opens the card", opened);

        card = Robolectric.buildActivity(PersonageInfoActi.class, opened).setup().visible();
        PersonageInfoActi screen = card.get();
        EditText alias = screen.findViewById(R.id.id_et_person_alias);
        // Both the memo field and the send-message button must be visible before the memo is
        // typed, which signals that the friend's details have loaded.
        assertTrue("the card loads the friend", ChatTestSupport.idleUntil(
                () -> alias.getVisibility() == View.VISIBLE && screen.findViewById(R.id.id_tv_person_send_message)
                        .getVisibility() == View.VISIBLE, 5000));
        alias.setText("Olo");
        // The title bar's right button saves the memo; success shows the save_success toast.
        screen.findViewById(R.id.rightLayout).performClick();
        assertTrue("the memo is saved", ChatTestSupport.idleUntil(
                () -> screen.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Reads Olek's card through Mira's other session, so the memo is confirmed on the server,
        // not only on this screen.
        JsonObject seen = support.serverCall(mineElsewhere, "api/user/info",
                "code", olekCode, "type", "0").getAsJsonObject("payload");
        assertEquals("Olo", seen.get("memo_name").getAsString());
        assertTrue("the contacts tab shows the memo name",
                ChatTestSupport.idleUntil(() -> rowOf(contacts, "Olo") >= 0, 5000));

        ChatTestSupport.nextStarted(SingleChatActivity.class);
        screen.findViewById(R.id.id_tv_person_send_message).performClick();
        Intent chat = ChatTestSupport.nextStarted(SingleChatActivity.class);
        assertNotNull("send message opens the chat", chat);
        // The chat receives the friend's account code in the remote_code extra.
        assertEquals(olekCode, chat.getStringExtra("remote_code"));

        // the password is changed on another phone: the card opened again (its request made with the application's
        // context) asks, on the screen on top, to log in again
        support.serverCall(mineElsewhere, "api/user/password/change", "old_password", "secret123",
                "new_password", "secret321");
        // The old card is destroyed before a new one opens from the row, which is now titled with
        // the memo.
        card.pause().stop().destroy();
        int again = rowOf(contacts, "Olo");
        contacts.performItemClick(contacts.getAdapter().getView(again, null, contacts), again,
                contacts.getAdapter().getItemId(again));
        card = Robolectric.buildActivity(PersonageInfoActi.class,
                ChatTestSupport.startedActivity(PersonageInfoActi.class, 60000)).setup().visible();
        // The reopened card's request fails with the old session, and a dialog asking to log in
        // again has to appear within 60 s.
        assertTrue("the card asks to log in again", ChatTestSupport.idleUntil(() -> {
            AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
            return asked != null && asked.isShowing();
        }, 60000));
        assertEquals("Login expired, please log in again",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // tapDialogButton returns whether it found and tapped a button with this label.
        assertTrue(ChatTestSupport.tapDialogButton(screen.getString(R.string.login)));
        assertNotNull("the dialog opens the login", ChatTestSupport.startedActivity(LoginActivity.class, 60000));
    }

    @Test
    public void friendLongPressedOnTheContactsTabIsDeletedAfterTheConfirmation() {
        String me = support.server.createAccount(2, "13912345678", "secret123", "Mira");
        support.server.createAccount(2, "13987654321", "secret456", "Olek");
        support.server.createAccount(2, "13900000004", "secret789", "Pavel");
        String olek = support.loginElsewhere(2, "13987654321", "secret456");
        support.serverCall(olek, "api/friend/add", "code", me);
        support.serverCall(support.loginElsewhere(2, "13900000004", "secret789"), "api/friend/add", "code", me);

        Intent intent = ChatTestSupport.loginThroughApp("13912345678", "secret123");
        assertNotNull("the login lands on the chat hub", intent);
        hub = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        hub.get().findViewById(R.id.radio_btn_contact).performClick();
        ListView contacts = hub.get().findViewById(R.id.lv_contact);
        assertTrue("both friends are listed", ChatTestSupport.idleUntil(() -> rowOf(contacts, "Pavel") >= 0
                && rowOf(contacts, "Olek") >= 0, 8000));
        int position = rowOf(contacts, "Olek");
        // The list's long-click listener is called directly, with a fresh row view, its position
        // and its id.
        contacts.getOnItemLongClickListener().onItemLongClick(contacts,
                contacts.getAdapter().getView(position, null, contacts), position, contacts.getAdapter().getItemId(position));
        assertTrue("the delete is asked first", ChatTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        View yes = clickableWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                hub.get().getString(R.string.yes));
        assertNotNull(yes);
        yes.performClick();

        assertTrue("the friend leaves the contacts tab", ChatTestSupport.idleUntil(() -> rowOf(contacts, "Olek") < 0, 5000));
        // Only the long-pressed friend is removed; Pavel's row stays.
        assertTrue(rowOf(contacts, "Pavel") >= 0);
        // Olek's own friend list, read through his session, is empty as well, so the delete also
        // reached his side.
        assertEquals(0, support.serverCall(olek, "api/friend/list").getAsJsonObject("payload")
                .getAsJsonArray("contact_list").size());
    }

    /**
     * Finds the first TextView with exactly this text, depth-first, then climbs to the nearest
     * ancestor with a click listener. It returns null when no view has that text.
     */
    private static View clickableWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list position of the friend row with this name, or -1. */
    private static int rowOf(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        // Positions run through the whole adapter, which counts headers, so header and footer rows
        // are skipped, and the index returned is a list position ready for performItemClick. For
        // example, with one header and rows Olek and Pavel, Olek is at 1. A null adapter gives -1.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // Every counted row view must carry a ListRow tag; any other tag makes the cast throw.
            if (title.contentEquals(((ListRow) adapter.getView(i, null, list).getTag()).title.getText())) {
                return i;
            }
        }
        return -1;
    }
}
