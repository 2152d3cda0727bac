/*
 * Checks the two invitation paths of the add-contacts screen after logging in through the app. The
 * share action is read back from the activities Robolectric recorded as started, and the e-mail
 * invitation is checked through the test server's record of sent mail. Only Mira's account exists,
 * so the typed address belongs to no account.
 */
package com.nordevan.pellaro.activity.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Invite people to install the app, through the contacts tab's "add contacts" screen: "share invitation"
 * hands the system's share sheet the invitation text with the app's share link, and an e-mail address that has no
 * account gets the server's invitation mail.
 */
@RunWith(ChatTestRunner.class)
public class InviteJobTest {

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
    public void shareSheetGetsTheInvitationAndAnUnknownAddressGetsTheMail() {
        support.server.createAccount(2, "13912345678", "secret123", "Mira");

        Intent intent = ChatTestSupport.loginThroughApp("13912345678", "secret123");
        assertNotNull("the login lands on the chat hub", intent);
        hub = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        hub.get().findViewById(R.id.radio_btn_contact).performClick();
        ListView list = hub.get().findViewById(R.id.lv_contact);
        // Waits up to 5 seconds for the list's adapter before looking up the add row inside it.
        ChatTestSupport.idleUntil(() -> list.getAdapter() != null, 5000);
        // Its result is discarded, and the call after the click is the one asserted.
        ChatTestSupport.nextStarted(AddContactsActivity.class);
        list.findViewById(R.id.layout_add_contacts).performClick();
        Intent opened = ChatTestSupport.nextStarted(AddContactsActivity.class);
        assertNotNull(opened);
        add = Robolectric.buildActivity(AddContactsActivity.class, opened).setup().visible();
        AddContactsActivity screen = add.get();

        screen.findViewById(R.id.tv_share_invitation).performClick();
        // The next started intent is read from the application's shadow.
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the share sheet opens", shared);
        // The app may hand over either a chooser that wraps the send intent or the send intent
        // itself. A chooser is unwrapped through EXTRA_INTENT so both cases pass.
        Intent send = Intent.ACTION_CHOOSER.equals(shared.getAction())
                ? shared.getParcelableExtra(Intent.EXTRA_INTENT) : shared;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must end with a space followed by the share link built from the test server's
        // address and the path /share.
        assertTrue(text, text.endsWith(" http://" + support.address + "/share"));

        EditText input = screen.findViewById(R.id.id_et_email_or_phone);
        input.setText("nadia@example.org");
        screen.findViewById(R.id.btn_send).performClick();
        // A cleared field is the sign that the send finished. The toast and the server's last mail
        // to that address are checked only after it.
        assertTrue("the invitation is sent", ChatTestSupport.idleUntil(() -> input.getText().length() == 0, 5000));
        assertEquals(screen.getString(R.string.add_contacts_invitation_send), ShadowToast.getTextOfLatestToast());
        assertEquals("Mira invites you to chat", support.server.lastMail("nadia@example.org"));
    }
}
