/*
 * Registers an account straight against the test server over HTTP, then logs in with it through
 * LoginActivity while a different account is stored as logged in. It then follows the device check
 * on VerifyChangeMachineActivity. The server's debug endpoint is polled for the code it sent, and
 * a code one off from it is typed and refused. The real code is then typed and must start
 * MainActivity with the registered account's code in SessionConfig. call does the raw requests for
 * both the registration and deviceCode's polling; typeCode fills the four code fields, and tap
 * moves the clock before each click.
 */
package com.nordevan.pellaro.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.config.SessionConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * An account used so far on another phone logs in on this one with its user name, where another account was
 * logged in; the server asks for a device check, the verification page sends a code to the account's phone, a wrong
 * code is refused, and the right one logs the typed account in and lets the login through to the hub.
 */
@RunWith(ChatTestRunner.class)
public class NewDeviceLoginJobTest {

    /**
     * Registered with device_id old-phone-7; the app then logs in with USER and PASSWORD, and
     * PHONE is where the server sends the device code and what the page must show.
     */
    private static final String USER = "tidewalker";
    private static final String PHONE = "13755550123";
    private static final String PASSWORD = "Tide2024q";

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
    public void loginFromNewDeviceIsVerifiedByCodeThenReachesHub() throws IOException {
        JsonObject oldPhone = call("POST", "api/user/register", "email=tide%40example.org&username=" + USER
                + "&password=" + PASSWORD + "&phone=" + PHONE + "&device_id=old-phone-7");
        assertEquals("the account was made on its own phone", 0, oldPhone.get("status").getAsInt());
        // The registration payload's code is the new account's code, compared with the session at
        // the end.
        String code = oldPhone.getAsJsonObject("payload").get("code").getAsString();
        // Marks another account as logged in on this device, so the final check shows the login
        // replaced it.
        ChatTestSupport.storeLoggedInAccount("u-before");

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup().visible();
        ((EditText) login.get().findViewById(R.id.input_account)).setText(USER);
        ((EditText) login.get().findViewById(R.id.input_password)).setText(PASSWORD);
        login.get().findViewById(R.id.btn_login).performClick();
        Intent verifyIntent = ChatTestSupport.startedActivity(VerifyChangeMachineActivity.class, 8000);
        assertNotNull("a login from this new device asks for verification", verifyIntent);
        // Until the code is verified, no hub start may be pending.
        assertNull(ChatTestSupport.nextStarted(MainActivity.class));

        ActivityController<VerifyChangeMachineActivity> verify = Robolectric.buildActivity(
                VerifyChangeMachineActivity.class, verifyIntent).setup().visible();
        VerifyChangeMachineActivity page = verify.get();
        android.graphics.drawable.Drawable help = ((android.widget.ImageView) page.findViewById(R.id.rightIv)).getDrawable();
        // A picture wider than it is tall is what the test accepts as the face with its word
        // beside it.
        assertTrue("the page's help is a face with its word", help.getIntrinsicWidth() > help.getIntrinsicHeight());
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must hand the polled code out.
        String[] sent = new String[1];
        // Polls the server for up to eight seconds until it reports a code for PHONE.
        assertTrue("the page sends a code to the account's phone", ChatTestSupport.idleUntil(() -> {
            sent[0] = deviceCode();
            return sent[0] != null;
        }, 8000));
        assertTrue(((android.widget.TextView) page.findViewById(R.id.verify_phone_number)).getText().toString()
                .contains(PHONE));

        // A wrong code that is still four digits: the sent code plus one, wrapped at 10000, so
        // 0042 becomes 0043 and 9999 becomes 0000, never equal to the sent one.
        typeCode(page, String.format("%04d", (Integer.parseInt(sent[0]) + 1) % 10000));
        tap(page, R.id.btn_verify);
        assertTrue("a wrong code is refused with the server's message", ChatTestSupport.idleUntil(
                () -> "Wrong or expired code".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertNull(ChatTestSupport.nextStarted(MainActivity.class));

        // the delete key, pressed in the field that holds the focus, empties it and steps back one field
        for (int focused : new int[] {R.id.edit_4, R.id.edit_4, R.id.edit_3, R.id.edit_2}) {
            // Each event goes straight to the named field; typeCode below overwrites all four
            // fields whatever these key presses leave.
            page.findViewById(focused).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        typeCode(page, sent[0]);
        tap(page, R.id.btn_verify);
        assertNotNull("the right code lets the login through to the hub",
                ChatTestSupport.startedActivity(MainActivity.class, 10000));
        // The session now belongs to the typed account rather than u-before.
        assertEquals(code, SessionConfig.getUserCode());

        verify.pause().stop().destroy();
        login.pause().stop().destroy();
    }

    /**
     * Puts one character of code into each of the four fields in order; code needs at least four
     * characters or substring throws.
     */
    private static void typeCode(VerifyChangeMachineActivity page, String code) {
        int[] fields = {R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) page.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
    }

    private static void tap(android.app.Activity activity, int id) {
        // Moves the Robolectric clock one second past the current uptime before clicking, so two
        // taps never fall on the same instant.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        activity.findViewById(id).performClick();
    }

    /**
     * Returns the last device code the server recorded for PHONE, or null while the payload's code
     * is JSON null; an IOException is rethrown unchecked so the polling lambda can call this
     * without declaring it.
     */
    private String deviceCode() {
        try {
            JsonObject answer = call("GET", "debug/device_code/last?account=" + PHONE, null);
            return answer.get("payload").getAsJsonObject().get("code").isJsonNull() ? null
                    : answer.get("payload").getAsJsonObject().get("code").getAsString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends one request to the test server and returns its body parsed as a JSON object; a
     * non-null form is written as a url-encoded body, and null sends no body.
     */
    private JsonObject call(String method, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(support.server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection's getInputStream throws IOException for an error status, so a failing
        // call surfaces as that exception; the connection is disconnected either way.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            in.transferTo(data);
            return JsonParser.parseString(data.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }
}
