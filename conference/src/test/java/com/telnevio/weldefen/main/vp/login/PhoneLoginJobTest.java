/*
 * Drives phone sign-in through Robolectric activities against the test server that
 * EntryTestSupport starts. In the test, home's create-meeting request opens the login page, a
 * country is picked from an indexed list, the number is sent, and the SMS code the server issued
 * is typed into the verify page. Robolectric only records the activities an app starts, so after
 * each step waitForStart collects the next intent and the test builds that page from it. The
 * public static helpers sendCode, enterCode and signInByPhone let other job tests repeat these
 * steps. Sign-in counts as done once AccountMemory reports login state 2.
 */
package com.telnevio.weldefen.main.vp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telnevio.weldefen.main.vp.home.ShellTestSupport;
import com.telnevio.core.country.CountryModel;
import com.telnevio.weldefen.main.R;
import com.telnevio.weldefen.main.data.account.AccountMemory;
import com.telnevio.weldefen.main.vp.EntryTestSupport;
import com.telnevio.weldefen.main.vp.country.CountrySelectActivity;
import com.telnevio.weldefen.main.vp.home.HomeActivity;
import com.telnevio.weldefen.main.vp.home.HomeLogicHandler;
import com.telnevio.weldefen.main.vp.home.logged.LoggedHomeFragment;
import com.telnevio.weldefen.main.vp.meeting.create.CreateMeetingActivity;
import com.telnevio.weldefen.main.vp.verify.VerifyCodeActivity;
import com.wynsbin.vciv.VerificationCodeInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.telnevio.weldefen.main.ConferenceTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job: log in with a phone number from home (country pick, SMS code, verify, account stored). */
@RunWith(ConferenceTestRunner.class)
public class PhoneLoginJobTest {
    /**
     * The test server and its helpers; setUp starts it before each test and tearDown stops it
     * afterwards.
     */
    private EntryTestSupport srv;

    @Before
    public void setUp() throws Exception {
        srv = EntryTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        srv.stop();
    }

    /** Sends the number from the login page; returns the verify page. Clicks are >1 s apart (click guards). */
    public static VerifyCodeActivity sendCode(PhoneNumberLoginActivity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.cet_phone_number)).setText(phone);
        // Without this wait the send click could land inside the guard's window and be ignored,
        // and waitForStart would then time out after 10 s.
        ShellTestSupport.passClickGuard();
        login.findViewById(R.id.btn_login_register).performClick();
        // The verify page is built from the intent the login page started, so it gets the extras
        // that page put there, such as the number.
        Intent verify = EntryTestSupport.waitForStart(VerifyCodeActivity.class, 10000);
        return Robolectric.buildActivity(VerifyCodeActivity.class, verify).setup().get();
    }

    public static void enterCode(VerifyCodeActivity verify, String code) throws Exception {
        ShellTestSupport.passClickGuard();
        VerificationCodeInputView input = verify.findViewById(R.id.vciv_code);
        // No confirm button is clicked after the text is set, so the callers rely on the verify
        // page acting on the typed code alone.
        input.getEditText().setText(code);
    }

    /** Signs in by phone through the app's own pages (used by the other entry jobs). */
    public static void signInByPhone(EntryTestSupport srv, String phone) throws Exception {
        // Builds the login page straight from its own intent with a LoginParams extra, instead of
        // reaching it through home as loginWithPhoneNumber does.
        PhoneNumberLoginActivity login = Robolectric.buildActivity(PhoneNumberLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneNumberLoginActivity.class)
                        .putExtra("login_params", new com.telnevio.weldefen.main.data.domain.LoginParams(0)))
                .setup().get();
        VerifyCodeActivity verify = sendCode(login, phone);
        // smsCode reads the code the server issued for this number, so it only has a value after
        // sendCode has asked for one.
        enterCode(verify, srv.smsCode(phone));
        // Waits up to 10 s for login state 2, the value loginWithPhoneNumber also treats as signed
        // in.
        assertTrue(EntryTestSupport.idleUntil(() -> AccountMemory.getInstance().getLoginState() == 2, 10000));
    }

    @Test
    public void loginWithPhoneNumber() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // While no one is signed in, this create-meeting request opens the phone login page
        // instead, as the next wait shows.
        HomeLogicHandler.getInstance().createMeeting(home, null);
        Intent loginIntent = EntryTestSupport.waitForStart(PhoneNumberLoginActivity.class, 5000);
        PhoneNumberLoginActivity login = Robolectric.buildActivity(PhoneNumberLoginActivity.class, loginIntent).setup().get();

        // empty number: button disabled, and a click shows the app's message
        Button button = login.findViewById(R.id.btn_login_register);
        assertFalse(button.isEnabled());
        ShellTestSupport.passClickGuard(); // the click guard's last click may be an earlier test's
        // performClick runs the listener even on a disabled view, so the error toast can still be
        // checked.
        button.performClick();
        assertEquals(login.getString(R.string.phone_number_error_tip), ShadowToast.getTextOfLatestToast());

        // country pick from the sorted, indexed list
        login.findViewById(R.id.rl_select_country_code).performClick();
        CountrySelectActivity pick = Robolectric.buildActivity(CountrySelectActivity.class,
                EntryTestSupport.waitForStart(CountrySelectActivity.class, 5000)).setup().get();
        ListView list = pick.findViewById(R.id.iv_country_list);
        // Waits until the adapter holds more than 100 countries, which shows that the list has
        // finished loading.
        assertTrue(EntryTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 100, 5000));
        // The loop keeps the last row named China; because the index starts at -1, a missing entry
        // makes getItem fail instead of quietly picking a wrong row.
        int china = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("China".equals(((CountryModel) list.getAdapter().getItem(i)).getCountryName())) {
                china = i;
            }
        }
        // sortLetters is the letter the list groups the country under, so China must sit under C.
        assertEquals("C", ((CountryModel) list.getAdapter().getItem(china)).sortLetters);
        // performItemClick needs a row view, so getView builds one, and the index is passed as
        // both the position and the id.
        list.performItemClick(list.getAdapter().getView(china, null, list), china, china);
        EntryTestSupport.idleUntil(() -> true, 0);
        assertTrue(pick.isFinishing());
        assertEquals("+86", ((TextView) login.findViewById(R.id.iv_country_code)).getText().toString());

        // SMS code: the server issues one for this phone; a wrong one is refused
        String phone = "13800138000";
        VerifyCodeActivity verify = sendCode(login, phone);
        // The verify page shows the chosen country code and the number, separated by one space.
        assertEquals("+86 " + phone, ((TextView) verify.findViewById(R.id.phone_number)).getText().toString());
        String code = srv.smsCode(phone);
        ShadowToast.reset();
        // The wrong code only has to differ from the issued one: "0000", or "1111" when the server
        // happened to issue 0000.
        enterCode(verify, code.equals("0000") ? "1111" : "0000");
        // Any toast counts as the refusal; the reset above keeps the earlier empty-number toast
        // from matching.
        assertTrue(EntryTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertNotEquals(2, AccountMemory.getInstance().getLoginState());

        // the right code: account stored, create-meeting page opens (LoginParams 1), home switches
        enterCode(verify, code);
        EntryTestSupport.waitForStart(CreateMeetingActivity.class, 10000);
        assertEquals(2, AccountMemory.getInstance().getLoginState());
        assertFalse(AccountMemory.getInstance().getCode().isEmpty());
        assertTrue(verify.isFinishing());
        assertTrue(login.isFinishing());
        // Home has switched to its signed-in state when any fragment in its manager is a
        // LoggedHomeFragment.
        boolean logged = false;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            logged |= f instanceof LoggedHomeFragment;
        }
        assertTrue(logged);
    }
}
