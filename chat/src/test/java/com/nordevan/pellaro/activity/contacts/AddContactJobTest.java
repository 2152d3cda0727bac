/*
 * Drives the add-friend flow end to end against the test server. It logs in through the app,
 * builds the hub and the add screen with Robolectric activity controllers, and reads the other
 * account's invite list over a second session to check what the server received. The two
 * controllers are fields so tearDown can take down whichever ones were built, the add screen
 * before the hub, even when an assertion fails midway.
 */
package com.nordevan.pellaro.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Add a friend: from the contacts tab's "add contacts" row, a phone number typed into AddContactsActivity
 * sends the other account a friend request; text that is neither a phone number nor an e-mail address is refused
 * with a toast and sends nothing.
 */
@RunWith(ChatTestRunner.class)
public class AddContactJobTest {

    private ChatTestSupport support;
    private ActivityController<MainActivity> hub;
    private ActivityController<AddContactsActivity> add;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() {
        if (add != null) {
            add.pause().stop().destroy();
        }
        if (hub != null) {
            hub.pause().stop().destroy();
        }
        support.stop();
    }

    @Test
    public void phoneTypedOnAddContactsSendsTheOtherAccountAFriendRequest() {
        // me holds the code the server returns for Mira's account, and the request's sender_code
        // is compared with it at the end.
        String me = support.server.createAccount(2, "13912345678", "secret123", "Mira");
        support.server.createAccount(2, "13987654321", "secret456", "Olek");

        Intent intent = ChatTestSupport.loginThroughApp("13912345678", "secret123");
        assertNotNull("the login lands on the chat hub", intent);
        hub = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        hub.get().findViewById(R.id.radio_btn_contact).performClick();
        ListView list = hub.get().findViewById(R.id.lv_contact);
        View addRow = list.findViewById(R.id.layout_add_contacts);
        assertTrue("the add contacts row shows for a logged-in account",
                ChatTestSupport.idleUntil(() -> addRow.getVisibility() == View.VISIBLE, 5000));
        // This call's result is thrown away. Only the call after the click is asserted, so it is
        // the one that must find the activity the row starts.
        ChatTestSupport.nextStarted(AddContactsActivity.class);
        addRow.performClick();
        Intent opened = ChatTestSupport.nextStarted(AddContactsActivity.class);
        assertNotNull("the row opens AddContactsActivity", opened);

        add = Robolectric.buildActivity(AddContactsActivity.class, opened).setup().visible();
        AddContactsActivity screen = add.get();
        EditText input = screen.findViewById(R.id.id_et_email_or_phone);
        assertTrue("the page shows the field to type an account into", input.isShown());
        input.setText("olek!");
        screen.findViewById(R.id.btn_send).performClick();
        // The condition never holds, so this idles the full 300 ms and lets the refusal's toast
        // post before it is read.
        ChatTestSupport.idleUntil(() -> false, 300);
        assertEquals(screen.getString(R.string.add_contacts_input_invalid), ShadowToast.getTextOfLatestToast());
        // Olek logs in on a session of his own. His invite list, empty here, shows that the
        // refused text sent no request.
        String olek = support.loginElsewhere(2, "13987654321", "secret456");
        assertEquals(0, support.serverCall(olek, "api/invite/list").getAsJsonArray("payload").size());

        input.setText("13987654321");
        // A valid phone number leaves the send button visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_send).getVisibility());
        screen.findViewById(R.id.btn_send).performClick();
        assertTrue("the request is sent and the input cleared",
                ChatTestSupport.idleUntil(() -> input.getText().length() == 0, 5000));
        assertEquals(screen.getString(R.string.add_contacts_invitation_send), ShadowToast.getTextOfLatestToast());

        // Exactly one request reaches Olek, and it names Mira as the sender by both account code
        // and display name.
        JsonArray requests = support.serverCall(olek, "api/invite/list").getAsJsonArray("payload");
        assertEquals(1, requests.size());
        JsonObject request = requests.get(0).getAsJsonObject();
        assertEquals(me, request.get("sender_code").getAsString());
        assertEquals("Mira", request.get("sender_name").getAsString());
        assertEquals(0, request.get("type").getAsInt());
    }
}
