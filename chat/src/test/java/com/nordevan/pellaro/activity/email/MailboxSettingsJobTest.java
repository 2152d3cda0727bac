package com.nordevan.pellaro.activity.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.setting.GeneralSettingActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.email.EmailDao;
import com.nordevan.pellaro.database.dao.domain.email.EmailInfo;
import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.fetch.EmailFetchManager;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.jsbridge.EmailJavaScriptBridge;
import com.nordevan.pellaro.manager.MailManager;
import com.nordevan.pellaro.view.tokenautocomplete.EmailAddressTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jakarta.mail.internet.MimeMessage;

/**
 * E-mail, the mailbox's settings: from the mailbox the Workbench tab opens, its drawer's settings page; a fetch
 * interval chosen there is kept and drives the periodic fetch (a mail arriving on the mail server, GreenMail on
 * 127.0.0.1, is fetched at that interval); a signature saved on the mailbox's signature page is appended to a new mail
 * that reaches its recipient. The mail body lives in the page's WebView editor, whose script engine Robolectric does
 * not run: the test answers the editor's "give me your HTML" call with the HTML the page loaded into it, as the engine
 * would. The JVM's TLS serves both ends (GreenMail's server sockets ask for cipher suites Conscrypt lacks).
 */
@RunWith(ChatTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h2400dp")
public class MailboxSettingsJobTest extends MailTestBase {

    /** The inbox openSettings opened last. */
    private EmailBoxActivity box;

    @After
    public void disableMail() {
        MailManager.getInstance().setEnabled(false);
        MailManager.getInstance().setValidateFailed(false);
    }

    private EmailBoxSettingActivity openSettings() {
        box = openInbox();
        assertTrue("the inbox opens", ChatTestSupport.idleUntil(() -> box.findViewById(R.id.iv_write_email) != null
                && box.findViewById(R.id.iv_write_email).isShown(), 15000));
        box.findViewById(R.id.setting_layout).performClick();
        return openStarted(EmailBoxSettingActivity.class);
    }

    private <T extends Activity> T openStarted(Class<T> type) {
        Intent intent = ChatTestSupport.startedActivity(type, 3000);
        assertNotNull(type.getSimpleName() + " opens", intent);
        return support.open(type, intent);
    }

    private static boolean fetched(String subject) {
        List<EmailInfo> rows = DatabaseManager.getDao(EmailDao.class).queryByBox("INBOX");
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (subject.equals(rows.get(i).getTitle())) {
                return true;
            }
        }
        return false;
    }

    private void deliver(String subject) throws Exception {
        MimeMessage arriving = new MimeMessage((jakarta.mail.Session) null);
        arriving.setFrom(new jakarta.mail.internet.InternetAddress("olek@pellaro.test"));
        arriving.setRecipients(jakarta.mail.Message.RecipientType.TO, "mira@127.0.0.1");
        arriving.setSubject(subject);
        arriving.setText("Hello", "UTF-8");
        mail.getUserManager().getUser("mira@127.0.0.1").deliver(arriving);
    }

    @Test
    public void chosenFetchIntervalDrivesTheFetchAndSavedSignatureEndsANewMail() throws Exception {
        String me = support.server.createAccount(2, "13944440000", "secret123", "Mira");
        mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1");
        mail.setUser("olek@pellaro.test", "olek@pellaro.test", "mailpass2");
        ChatTestSupport.storeLoggedInAccount(me);
        // the mailbox as a finished setup keeps it
        MailAccount account = miraMailbox();
        account.setFirstSentEmail(false);
        EmailManager.saveMailAccount(account, true);
        MailManager.getInstance().setEnabled(true); // what the hub does once the user is in (MainActivity)

        EmailBoxSettingActivity settings = openSettings();

        // the fetch interval: 5 minutes instead of the default 15
        settings.findViewById(R.id.layout_fetch_time_interval).performClick();
        EmailFetchIntervalActivity intervals = openStarted(EmailFetchIntervalActivity.class);
        ChatTestSupport.viewWithText(intervals.findViewById(R.id.recycler_view), "5 min").performClick();
        ChatTestSupport.idleUntil(() -> false, 100);
        assertEquals("5 min", ((TextView) settings.findViewById(R.id.tv_fetch_time_interval)).getText().toString());
        assertEquals(300000L, EmailFetchManager.getInstance().getFetchTimeInterval().getFetchTimeIntervalValue());
        // the mailbox's own loads end: its fetch shows its update time and the fetches it started are done
        String justNow = box.getString(R.string.data_update_just_now);
        ChatTestSupport.idleUntil(() -> {
            java.util.ArrayList<android.view.View> updated = new java.util.ArrayList<>();
            box.getWindow().getDecorView().findViewsWithText(updated, justNow, android.view.View.FIND_VIEWS_WITH_TEXT);
            return !updated.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces()
                    .keySet().stream().noneMatch(t -> t.getName().startsWith("email-"));
        }, 5000);
        support.closeOpened(); // the user leaves the mailbox; the fetch goes on in the background

        // the mail arrives after the mailbox's last fetch, maybe in the same second
        deliver("Fresh news");
        ChatTestSupport.idleUntil(() -> false, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        ChatTestSupport.idleUntil(() -> false, 500);
        assertFalse("no fetch before the interval is up", fetched("Fresh news"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue("the mail is fetched when the chosen interval is up",
                ChatTestSupport.idleUntil(() -> fetched("Fresh news"), 10000));

        // the signature, from the mailbox's own settings
        settings = openSettings();
        RecyclerView accounts = settings.findViewById(R.id.email_setting_account);
        ChatTestSupport.viewWithText(accounts, "mira@127.0.0.1").performClick();
        AccountSettingActivity accountSettings = openStarted(AccountSettingActivity.class);
        accountSettings.findViewById(R.id.layout_signature).performClick();
        EmailBoxSignatureActivity signature = openStarted(EmailBoxSignatureActivity.class);
        ((EditText) signature.findViewById(R.id.et_signature)).setText("Mira Novak, travel desk");
        signature.findViewById(R.id.rightLayout).performClick();
        assertTrue(signature.isFinishing());
        settings.finish();

        box.findViewById(R.id.iv_write_email).performClick();
        EmailWriteActivity write = openStarted(EmailWriteActivity.class);
        WebView editor = write.findViewById(R.id.webview);
        String loaded = shadowOf(editor).getLastLoadDataWithBaseURL().data;
        assertTrue("the new mail's body starts with the signature", loaded.contains("Mira Novak, travel desk"));
        EmailAddressTextView to = write.findViewById(R.id.et_to_address);
        to.requestFocus();
        to.append("olek@pellaro.test");
        to.append(",");
        ((EditText) write.findViewById(R.id.et_subject)).setText("Signed");
        android.view.View page = ((android.support.v4.app.FragmentActivity) write).getSupportFragmentManager()
                .getFragments().get(0).getView();
        page.findViewById(R.id.rightLayout).performClick();
        assertTrue("the page asks the editor for its HTML", ChatTestSupport.idleUntil(() -> {
            String script = shadowOf(editor).getLastEvaluatedJavascript();
            return script != null && script.contains("showSource");
        }, 5000));
        ((EmailJavaScriptBridge) shadowOf(editor).getJavascriptInterface("emailBridge")).showSource(loaded);
        assertTrue("the mail reaches olek's mailbox", ChatTestSupport.idleUntil(
                () -> mail.getReceivedMessagesForDomain("pellaro.test").length == 1, 15000));
        MimeMessage got = mail.getReceivedMessagesForDomain("pellaro.test")[0];
        assertEquals("Signed", got.getSubject());
        assertTrue(GreenMailUtil.getBody(got).contains("Mira Novak, travel desk"));
    }

    @Test
    public void aFetchRefusedAfterItsAccountLoggedOutLeavesTheNextAccountsMailboxWorking() throws Exception {
        // Steinar's mailbox password was changed at his mail server, which is slow
        mail.setUser("steinar@127.0.0.1", "steinar@127.0.0.1", "changedpass");
        mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1");
        support.server.createAccount(2, "13944440001", "secret123", "Steinar");
        support.server.createAccount(2, "13944440002", "secret456", "Hallveig");
        assertNotNull(ChatTestSupport.loginThroughApp("13944440001", "secret123"));
        CountDownLatch answer = new CountDownLatch(1);
        MailAccount his = miraMailbox();
        his.setUserName("steinar@127.0.0.1");
        his.setFetcherServerPort(String.valueOf(ChatTestSupport.slowRelay(993, answer)));
        EmailManager.saveMailAccount(his, true);
        MailManager.getInstance().setEnabled(true); // what the hub does once the user is in (MainActivity)
        // his periodic fetch starts; he logs out; Hallveig logs in and opens E-mail, her mails are listed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                EmailFetchManager.getInstance().getFetchTimeInterval().getFetchTimeIntervalValue()));
        GeneralSettingActivity settings = support.open(GeneralSettingActivity.class, new Intent());
        settings.findViewById(R.id.layout_logout).performClick();
        assertTrue(ChatTestSupport.tapDialogButton(settings.getString(R.string.logout_anyway)));
        assertNotNull(ChatTestSupport.loginThroughApp("13944440002", "secret456"));
        keepMiraMailbox(); // her mailbox, as her finished setup on this phone keeps it
        MailManager.getInstance().setEnabled(true);
        deliver("Her own news");
        android.view.View page = openInbox().getWindow().getDecorView();
        assertTrue("her mails are listed", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.viewWithText(page, "Her own news") != null, 15000));
        // only now does his mail server refuse his fetch
        answer.countDown();
        assertTrue("his fetch ends", ended("email-refresh"));
        shadowOf(Looper.getMainLooper()).idle();
        String failed = settings.getString(R.string.email_validate_faild_tip);
        assertFalse("her page shows no failure dialog", ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && ChatTestSupport.viewWithText(d.getWindow().getDecorView(), failed) != null));
        assertFalse("her mailbox is not marked failed", MailManager.getInstance().isValidateFailed());
    }
}
