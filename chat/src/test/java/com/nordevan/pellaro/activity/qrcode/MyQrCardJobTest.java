/*
 * Logs in through the app and walks from the hub's Me tab to ShowUserQrCodeActivity. It decodes
 * the bitmap shown there with QrDecoder and feeds the decoded text to QrCodeScanner as if it had
 * been scanned. The hub and the card are kept in fields so tearDown can take them down even when
 * an assertion fails part way through.
 */
package com.nordevan.pellaro.activity.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.MainActivity;
import com.nordevan.pellaro.activity.PersonageInfoActi;
import com.nordevan.pellaro.utils.QrCodeScanner;
import com.nordevan.pellaro.zxing.decode.QrDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * My QR card: the Me tab's "my QR code" opens ShowUserQrCodeActivity with the account's name and a real QR
 * code; the app's own scanner decoding reads it back to the account's card text, and its scan handling opens that
 * account's person card.
 */
@RunWith(ChatTestRunner.class)
public class MyQrCardJobTest {

    private ChatTestSupport support;
    /**
     * Set only once the test builds the hub; null means there is nothing to tear down.
     */
    private ActivityController<MainActivity> hub;
    private ActivityController<ShowUserQrCodeActivity> card;

    @Before
    public void setUp() throws Exception {
        support = ChatTestSupport.start();
        ChatTestSupport.answerPermissionPromptsYes();
    }

    /**
     * Tears the card down before the hub, each only if the test got as far as building it.
     */
    @After
    public void tearDown() {
        if (card != null) {
            card.pause().stop().destroy();
        }
        if (hub != null) {
            hub.pause().stop().destroy();
        }
        support.stop();
    }

    @Test
    public void myQrCardDecodesBackToMyAccount() {
        String me = support.server.createAccount(2, "13912345678", "secret123", "Mira");

        Intent intent = ChatTestSupport.loginThroughApp("13912345678", "secret123");
        assertNotNull("the login lands on the chat hub", intent);
        hub = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        hub.get().findViewById(R.id.radio_btn_setting).performClick();
        // Waits up to three seconds for the Me tab to put the QR row into the view tree.
        ChatTestSupport.idleUntil(() -> hub.get().findViewById(R.id.rl_my_qr_code) != null, 3000);
        // Drains any earlier ShowUserQrCodeActivity intent, so the one read after the click comes
        // from this click.
        ChatTestSupport.nextStarted(ShowUserQrCodeActivity.class);
        hub.get().findViewById(R.id.rl_my_qr_code).performClick();
        Intent opened = ChatTestSupport.nextStarted(ShowUserQrCodeActivity.class);
        assertNotNull("the Me tab opens my QR card", opened);

        card = Robolectric.buildActivity(ShowUserQrCodeActivity.class, opened).setup().visible();
        ShowUserQrCodeActivity screen = card.get();
        assertEquals("Mira", ((TextView) screen.findViewById(R.id.team_name)).getText().toString());
        ImageView qr = screen.findViewById(R.id.team_qr_code);
        // The QR code must be a bitmap drawable for its pixels to be handed to the decoder.
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        String text = QrDecoder.decode(bitmap);
        assertEquals("user://" + me, text);

        // Drains any earlier person-page intent the same way, before the scan handling runs.
        ChatTestSupport.nextStarted(PersonageInfoActi.class);
        // Hands the decoded text to the scanner's result handling with the card screen as the
        // activity; the third argument is passed as null.
        QrCodeScanner.getInstance().handleResult(text, screen, null);
        Intent person = ChatTestSupport.startedActivity(PersonageInfoActi.class, 3000);
        assertNotNull("the scanned card opens the person's page", person);
        // The person page receives the scanned account's code under the person_code extra.
        assertEquals(me, person.getStringExtra("person_code"));
    }
}
