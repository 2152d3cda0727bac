/*
 * Drives AccountManager.checkAccount against the local server that ShellTestSupport starts, then
 * checks what AccountMemory and AccountStorage hold afterwards. Every test starts from a reset
 * AccountMemory and stops the server when it ends. The sign-in answers arrive asynchronously, so
 * the tests poll with ShellTestSupport.idleUntil and assert its boolean result.
 */
package com.telnevio.weldefen.main.data.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telnevio.weldefen.main.vp.home.ShellTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Visitor sign-in rules: before a join the app signs in implicitly as a visitor (device uuid as account
 * and password), keeps the token the server sends in x-auth-token, and remembers the account.
 */
@RunWith(ConferenceTestRunner.class)
public class VisitorSignInRulesTest {

    private ShellTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = ShellTestSupport.start();
        // Clears the shared singleton so the first test takes the visitor path; a token or login
        // state left over from another test could otherwise let checkAccount answer without
        // signing in.
        AccountMemory.getInstance().reset();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void notLoggedInSignsInAsVisitorAndKeepsToken() {
        // Index 0 marks success and index 1 marks failure. An array is used because the anonymous
        // callback may only capture effectively final locals.
        final boolean[] done = new boolean[2];
        AccountManager.checkAccount(RuntimeEnvironment.getApplication(), new AccountManager.LoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(String what) {
                done[1] = true;
            }
        });
        // Ends the wait on either flag, so a failure stops polling early and is reported by the
        // next assertion rather than as a 10 s timeout.
        assertTrue(ShellTestSupport.idleUntil(() -> done[0] || done[1], 10000));
        assertTrue("visitor sign-in succeeded", done[0]);

        AccountMemory memory = AccountMemory.getInstance();
        // After the implicit sign-in, the account is a visitor and not an account login.
        assertTrue(memory.isVisitor());
        assertFalse(memory.isAccountLogin());
        assertNotNull("uuid made and kept", memory.getUuid());
        assertNotNull("account code from the server", memory.getCode());
        assertNotNull("token from the x-auth-token header", memory.getToken());
    }

    @Test
    public void loggedInAccountIsNotSignedInAgain() throws Exception {
        // Signs in by phone first, so AccountMemory already holds an account login when
        // checkAccount runs.
        support.phoneLoginAsAppUser("13800000009");
        String token = AccountMemory.getInstance().getToken();
        final boolean[] ok = new boolean[1];
        AccountManager.checkAccount(RuntimeEnvironment.getApplication(), new AccountManager.LoginCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
            }

            @Override
            public void onFailure(String what) {
            }
        });
        // Checked without idling: the callback must run before checkAccount returns, so an
        // asynchronous sign-in would leave the flag false here.
        assertTrue("answered at once", ok[0]);
        // The token is unchanged, so no new sign-in replaced it.
        assertEquals(token, AccountMemory.getInstance().getToken());
        assertTrue(AccountMemory.getInstance().isAccountLogin());
    }

    @Test
    public void accountSurvivesAReload() throws Exception {
        support.phoneLoginAsAppUser("13800000010");
        String code = AccountMemory.getInstance().getCode();
        // Waits for the stored copy to carry this phone number, not just for any stored account,
        // so an account saved before this test cannot satisfy the wait.
        ShellTestSupport.idleUntil(() -> AccountStorage.loadAccount() != null
                && "13800000010".equals(AccountStorage.loadAccount().getPhone()), 10000); // the save runs in the background
        Account stored = AccountStorage.loadAccount();
        assertNotNull(stored);
        assertEquals(code, stored.getCode());
        assertEquals(2, stored.getLoginState());
        assertEquals("13800000010", stored.getPhone());
    }
}
