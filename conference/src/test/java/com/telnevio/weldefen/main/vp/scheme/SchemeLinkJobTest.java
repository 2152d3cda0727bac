/*
 * Checks that a view link carrying a meeting id and a user name resolves to exactly one activity
 * in the manifest, that this activity finishes right after setup and hands off to home, and that
 * home then reaches the meeting screen with the account signed in.
 */
package com.telnevio.weldefen.main.vp.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.meeting.inconf.main.InConfMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job: a link weldefen://meeting?conf_id=..&user_name=.. opens the app, signs in and joins. */
@RunWith(ConferenceTestRunner.class)
public class SchemeLinkJobTest {
    private EntryTestSupport srv;

    @Before
    public void setUp() throws Exception {
        srv = EntryTestSupport.start();
        ShellTestSupport.answerPermissionPromptsYes();
    }

    @After
    public void tearDown() throws Exception {
        srv.stop();
    }

    @Test
    public void linkJoinsTheMeeting() throws Exception {
        String[] meeting = srv.otherPeerCreatesMeeting("Standup");
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("weldefen://meeting?conf_id=" + meeting[0] + "&user_name=Bob"));
        // Browsers add this category to links they open, so the lookup below matches the intent a
        // real link click would send.
        link.addCategory(Intent.CATEGORY_BROWSABLE);

        // the manifest routes the link to the scheme activity
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(link, 0);
        assertEquals(1, handlers.size());
        assertEquals(CustomSchemeOpenActivity.class.getName(), handlers.get(0).activityInfo.name);

        // The opener finishes during setup; its only job is to forward to home.
        CustomSchemeOpenActivity opener = Robolectric.buildActivity(CustomSchemeOpenActivity.class, link).setup().get();
        assertTrue(opener.isFinishing());
        Intent homeIntent = EntryTestSupport.waitForStart(HomeActivity.class, 5000);
        // Robolectric only records the start, so home is built from the captured intent so that it
        // receives the link data.
        Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        assertNotNull(EntryTestSupport.waitForStart(InConfMainActivity.class, 15000));
        // Joining through the link leaves the account signed in.
        assertTrue(AccountMemory.getInstance().isLoggedIn());
    }
}
