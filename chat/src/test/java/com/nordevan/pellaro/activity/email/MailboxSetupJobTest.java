package com.nordevan.pellaro.activity.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.setting.GeneralSettingActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.email.EmailDao;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.fetch.EmailFetchManager;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.manager.MailManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import jakarta.mail.internet.MimeMessage;

/**
 * E-mail: the mailbox as the hub's Workbench tab opens it (E-mail), which with no mailbox set opens the setup;
 * a wrong password is refused by the mail server (GreenMail on 127.0.0.1), the right one is accepted and the mailbox
 * kept with its server settings, and the periodic fetch brings a mail that arrives later; its fetch interval and
 * signature are kept. The JVM's TLS serves both ends (GreenMail's server sockets ask for cipher suites Conscrypt does
 * not have).
 */
@RunWith(ChatTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailboxSetupJobTest extends MailTestBase {

    @Test
    public void workbenchMailSetsUpAMailboxRefusingAWrongPassword() throws Exception {
        String me = support.server.createAccount(2, "13911110000", "secret123", "Mira");
        GreenMailUser mira = mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1");

        ChatTestSupport.storeLoggedInAccount(me);
        MailManager.getInstance().setEnabled(true); // what the hub does once the user is in (MainActivity)
        // what the Workbench tab's E-mail item starts (BaseAppsGroupFragment.clickInternalAppItem, app 1050)
        openInbox();
        Intent setup = ChatTestSupport.startedActivity(EmailBoxValidateActivity.class, 5000);
        assertNotNull("with no mailbox set, the mailbox opens the setup", setup);

        EmailBoxValidateActivity validate = support.open(EmailBoxValidateActivity.class, setup);
        EditText address = validate.findViewById(R.id.et_email_account);
        EditText password = validate.findViewById(R.id.et_password);
        address.setText("mira@127.0.0.1");
        password.setText("wrongpass");
        validate.findViewById(R.id.btn_authorize).performClick();
        String refused = validate.getString(R.string.email_account_verification_failed);
        assertTrue("the server refuses the wrong password", ChatTestSupport.idleUntil(
                () -> refused.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse("a refused mailbox is not kept", EmailManager.hasMailAccount());

        password.setText("mailpass1");
        validate.findViewById(R.id.btn_authorize).performClick();
        Intent mailbox = ChatTestSupport.startedActivity(EmailBoxActivity.class, 10000);
        assertNotNull("the accepted mailbox opens", mailbox);
        assertEquals(validate.getString(R.string.email_account_add_success), ShadowToast.getTextOfLatestToast());
        MailAccount kept = EmailManager.getCurrentAccount(true);
        assertEquals("mira@127.0.0.1", kept.getUserName());
        assertEquals("127.0.0.1", kept.getFetcherServerHost());
        assertEquals("993", kept.getFetcherServerPort());
        assertEquals("465", kept.getSenderServerPort());
        assertTrue(kept.isValidatePassed());

        // the periodic fetch runs for the new mailbox
        MimeMessage arriving = new MimeMessage((jakarta.mail.Session) null);
        arriving.setFrom(new jakarta.mail.internet.InternetAddress("olek@pellaro.test"));
        arriving.setRecipients(jakarta.mail.Message.RecipientType.TO, "mira@127.0.0.1");
        arriving.setSubject("Welcome aboard");
        arriving.setText("Hello", "UTF-8");
        mira.deliver(arriving);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                EmailFetchManager.getInstance().getFetchTimeInterval().getFetchTimeIntervalValue()));
        assertTrue("a mail that arrives later is fetched when the interval is up",
                ChatTestSupport.idleUntil(() -> kept("Welcome aboard"), 60000));

        // Mira's mail server turns slow: her next fetch still waits for its answer when she logs out (Me → General
        // settings); a mail for her comes meanwhile, the interval passes, then Borghild logs in, and only then does
        // the server answer: her Workbench → E-mail opens the setup, and no mail of Mira's was shown or kept
        CountDownLatch answer = new CountDownLatch(1);
        slowMailbox(answer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                EmailFetchManager.getInstance().getFetchTimeInterval().getFetchTimeIntervalValue()));
        GeneralSettingActivity settings = support.open(GeneralSettingActivity.class, new Intent());
        settings.findViewById(R.id.layout_logout).performClick();
        assertTrue(ChatTestSupport.tapDialogButton(settings.getString(R.string.account_switch)));
        arriving.setSubject("Skate prices up");
        mira.deliver(arriving);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                EmailFetchManager.getInstance().getFetchTimeInterval().getFetchTimeIntervalValue()));
        support.server.createAccount(2, "13911110001", "secret456", "Borghild");
        assertNotNull(ChatTestSupport.loginThroughApp("13911110001", "secret456"));
        answer.countDown();
        assertTrue("no fetch runs on", ended("email-refresh"));
        openInbox();
        assertNotNull("the next account's mailbox opens the setup, not Mira's mailbox",
                ChatTestSupport.startedActivity(EmailBoxValidateActivity.class, 10000));
        assertFalse("no mail of Mira's is shown after her log-out", ChatTestSupport.notified("Skate prices up"));
        assertFalse("no mail of Mira's is kept in Borghild's database", kept("Skate prices up"));

        // Borghild, whose E-mail found no mailbox, logs out and Mira logs in again: her kept mailbox is fetched
        support.open(GeneralSettingActivity.class, new Intent()).findViewById(R.id.layout_logout).performClick();
        assertTrue(ChatTestSupport.tapDialogButton(settings.getString(R.string.logout_anyway)));
        assertNotNull(ChatTestSupport.loginThroughApp("13911110000", "secret123"));
        MailManager.getInstance().setEnabled(true); // what the hub does once the user is in (MainActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                EmailFetchManager.getInstance().getFetchTimeInterval().getFetchTimeIntervalValue()));
        assertTrue("the mail that came while she was out is fetched at her interval",
                ChatTestSupport.idleUntil(() -> kept("Skate prices up"), 60000));

        // her mail server is slow again when she opens E-mail (the page checks her mailbox); she leaves it by Back and
        // logs out, Borghild logs in, and only then does the check end: Mira's mailbox is neither kept nor opened for her
        CountDownLatch check = new CountDownLatch(1);
        slowMailbox(check);
        openInbox().onBackPressed();
        support.open(GeneralSettingActivity.class, new Intent()).findViewById(R.id.layout_logout).performClick();
        assertTrue(ChatTestSupport.tapDialogButton(settings.getString(R.string.logout_anyway)));
        assertNotNull(ChatTestSupport.loginThroughApp("13911110001", "secret456"));
        check.countDown();
        assertTrue("the check ends", ended("email-validate"));
        assertFalse("no mailbox of Mira's is kept for Borghild", EmailManager.hasMailAccount());
        openInbox();
        assertNotNull("Borghild's E-mail opens the setup, not Mira's mailbox",
                ChatTestSupport.startedActivity(EmailBoxValidateActivity.class, 10000));
    }

    /** Whether the logged-in user's inbox keeps a mail of this subject. */
    private static boolean kept(String title) {
        return DatabaseManager.getDao(EmailDao.class).queryByBox("INBOX").stream()
                .anyMatch(row -> title.equals(row.getTitle()));
    }

    @After
    public void disableMail() {
        MailManager.getInstance().setEnabled(false);
        MailManager.getInstance().setValidateFailed(false); // set by the next account's page with no mailbox
    }
}
