/*
 * Checks what happens when the server forgets a session. A phone account signs in at the local
 * server and creates a meeting. That meeting is stored as in progress in the conference table, and
 * then its token is expired at the server. HomeActivity is then opened, and the test waits for a
 * dialog whose txt_msg shows login_status_expired. The dialog must not be cancelable, and the
 * login state must stay 2 until its positive button is clicked. After the click, the token and
 * code are null, the account counts as logged out, and the visible fragment is a
 * VisitorHomeFragment. Teardown takes the activity through pause, stop and destroy before the
 * server stops.
 */
package com.telnevio.weldefen.main.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.data.database.biz.pojo.ConferencePojo;
import com.telnevio.weldefen.main.data.domain.GoHomePageParams;
import com.telnevio.weldefen.main.db.BizFactory;
import com.telnevio.weldefen.main.db.biz.conference.ConferenceBizImpl;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.weldefen.main.vp.home.visitor.VisitorHomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Session expiry: an answer with code 203 shows the app's login-expired dialog, and its
 * button logs out locally (account reset, visitor home shown).
 */
@RunWith(ConferenceTestRunner.class)
public class LoginExpiredJobTest {

    private ShellTestSupport support;
    /**
     * Stays null until the test builds the activity, which is why tearDown checks it.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        support = ShellTestSupport.start();
        AccountMemory.getInstance().reset();
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
        support.stop();
    }

    @Test
    public void loginExpiredAnswerShowsDialogAndLogsOut() throws Exception {
        // me[0] is the account code and me[1] the token, as phoneLoginAsAppUser returns them.
        String[] me = support.phoneLoginAsAppUser("13800000003");
        JsonObject meeting = support.createMeeting(me[1], me[0], "Standup");
        // A meeting that started a minute ago and is in the processing state gives the home page a
        // running meeting to ask the server about.
        ConferencePojo pojo = new ConferencePojo();
        pojo.setConfId(meeting.get("conferenceUri").getAsString());
        pojo.setConfInviteId(meeting.get("conferenceInviteId").getAsString());
        pojo.setConfName("Standup");
        pojo.setConfStartTime(System.currentTimeMillis() - 60_000L);
        pojo.setConfState(ConferencePojo.CONF_STATE_PROCESSING);
        BizFactory.getBizImpl(ConferenceBizImpl.class).insert(pojo);
        // The server forgets the session: the home's state query is answered with code 203.
        support.server.expireToken(me[1]);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The home activity reads a GoHomePageParams under the "go_main_page_entity" key; 0 is
        // passed as its argument.
        bundle.putSerializable("go_main_page_entity", new GoHomePageParams(0));
        intent.putExtras(bundle);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup();

        // The dialog counts only once it is showing and its txt_msg text equals the expired
        // string, so other dialogs shown meanwhile do not match.
        assertTrue("login-expired dialog shown", ShellTestSupport.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.txt_msg) != null
                    && home.get().getString(R.string.login_status_expired)
                    .equals(((TextView) d.findViewById(R.id.txt_msg)).getText().toString());
        }, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse("only its button closes it", shadowCancelable(dialog));
        // Still logged in until the user confirms.
        assertEquals(2, AccountMemory.getInstance().getLoginState());

        Button ok = dialog.findViewById(R.id.btn_pos);
        assertNotNull(ok);
        ok.performClick();
        // This wait's result is not asserted, so the separate asserts below report which part of
        // the logout failed.
        ShellTestSupport.idleUntil(() -> AccountMemory.getInstance().isLoggedOut(), 10000);

        assertTrue(AccountMemory.getInstance().isLoggedOut());
        assertNull(AccountMemory.getInstance().getToken());
        assertNull(AccountMemory.getInstance().getCode());
        // The loop keeps the last fragment that is added and not hidden, so with several visible,
        // the last in manager order is checked.
        Fragment shown = null;
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                shown = f;
            }
        }
        assertTrue("home switched to the visitor page, got " + shown, shown instanceof VisitorHomeFragment);
    }

    /**
     * Reads the dialog's cancelable flag through Robolectric's shadow.
     */
    private static boolean shadowCancelable(Dialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).isCancelable();
    }
}
