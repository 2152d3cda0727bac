/*
 * Before the app logs in, accounts are created on the fake server and a message is delivered to
 * it, so the message can only reach the device through the app's own sync after login.
 * loginThroughApp returns the intent the login screen launched, and MainActivity is built from it.
 * The test then checks the four tabs, and finally reads both the local message store, through
 * DatabaseManager.getBiz, and the chats badge.
 */
package com.nordevan.pellaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.chat.ChatMsgBiz;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Chat hub: a login typed into LoginActivity lands on MainActivity with its four tabs; the background sync
 * stores the message another account sent through the server, and the chat tab's badge counts it as unread.
 */
@RunWith(ChatTestRunner.class)
public class HubAfterLoginJobTest {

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
    public void loginOpensHubThatSyncsAMessageAndCountsItUnread() {
        String me = support.server.createAccount(2, "13912345678", "secret123", "Mira");
        String sender = support.server.createAccount(2, "13987654321", "secret456", "Olek");
        // The message is delivered before login, so only the background sync can bring it to the
        // device.
        support.server.deliver(ChatTestSupport.textMessage("hub-m1", sender, "Olek", me, "Mira", "are you there?"));

        android.content.Intent hub = ChatTestSupport.loginThroughApp("13912345678", "secret123");
        assertNotNull("the login lands on the chat hub", hub);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, hub).setup().visible().get();

        // Every tab has to be visible and carry a non-empty label.
        int[] tabs = {R.id.radio_btn_chat, R.id.radio_btn_contact, R.id.radio_official_account, R.id.radio_btn_setting};
        for (int tab : tabs) {
            RadioButton button = main.findViewById(tab);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertFalse(button.getText().toString().isEmpty());
        }
        assertTrue("the hub opens on the chats tab", ((RadioButton) main.findViewById(R.id.radio_btn_chat)).isChecked());
        assertEquals(main.getString(R.string.contact),
                ((RadioButton) main.findViewById(R.id.radio_btn_contact)).getText().toString());

        ChatMsgBiz messages = DatabaseManager.getBiz(ChatMsgBiz.class);
        TextView badge = main.findViewById(R.id.main_tv_badge);
        // Syncing and updating the badge both happen asynchronously, so one wait covers both
        // conditions together.
        assertTrue("the sync stores the message and the chats badge counts it", ChatTestSupport.idleUntil(
                () -> messages.isExist(false, sender, "hub-m1") && badge.getVisibility() == View.VISIBLE, 8000));
        List<ChatMsg> stored = messages.queryAll(false, sender);
        // Exactly one stored row means the sync did not store the message twice.
        assertEquals(1, stored.size());
        assertEquals("are you there?", stored.get(0).getBody().getContent());
        // The badge shows the count as text; one unread message reads "1".
        assertEquals("1", badge.getText().toString());
    }
}
