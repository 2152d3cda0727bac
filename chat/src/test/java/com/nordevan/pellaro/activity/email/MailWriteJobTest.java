/*
 * Drives the mail-writing screens end to end against the GreenMail server that MailTestBase
 * starts, and judges the result by what arrives on that server. Each test creates a chat account,
 * registers mailbox users on GreenMail, stores the logged-in account and the configured mailbox,
 * then reaches EmailWriteActivity by taps and started intents. Sending needs two steps in a fixed
 * order: the send tap makes the page ask its WebView for HTML, and editorAnswers then hands the
 * body to the page's JavaScript bridge so the send can go on. GreenMail's received-message totals
 * also count mail placed straight into a mailbox and the sender's kept copies, so later assertions
 * wait for growing totals.
 */
package com.nordevan.pellaro.activity.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.jsbridge.EmailJavaScriptBridge;
import com.nordevan.pellaro.view.tokenautocomplete.EmailAddressTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * E-mail: from the mailbox the Workbench tab opens, a new mail with no recipient is refused as the write page
 * checks; a new mail with two files picked in turn reaches the recipient's mailbox on the mail server (GreenMail on 127.0.0.1)
 * with its subject, text and attachments; a reply from an opened mail reaches its sender quoting it, and its forward
 * (the original attachment included) reaches the typed recipient. The mail body lives in the page's WebView editor,
 * whose script engine Robolectric does not run: the test answers the editor's "give me your HTML" call with what the user typed, as the
 * engine would. The JVM's TLS serves both ends (GreenMail's server sockets ask for cipher suites Conscrypt lacks).
 */
@RunWith(ChatTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h2400dp")
public class MailWriteJobTest extends MailTestBase {

    /** What the editor's script engine does when the page asks for its HTML: hands the body to the page's bridge. */
    private static void editorAnswers(WebView editor, String bodyHtml) {
        // Polls for up to 5000 ms until the last script the shadow WebView evaluated mentions
        // showSource, which is how the page asks for its body. It must run after the send tap,
        // because before it nothing asks. The object registered under emailBridge is then called
        // directly, as the page's script would call it.
        assertTrue("the page asks the editor for its HTML", ChatTestSupport.idleUntil(() -> {
            String script = shadowOf(editor).getLastEvaluatedJavascript();
            return script != null && script.contains("showSource");
        }, 5000));
        ((EmailJavaScriptBridge) shadowOf(editor).getJavascriptInterface("emailBridge")).showSource(bodyHtml);
    }

    /**
     * The refusals run before the real send, so the assertion that GreenMail has received nothing
     * still holds at that point.
     */
    @Test
    public void newMailWithAFileReachesTheRecipientAndOneWithoutRecipientIsRefused() throws Exception {
        String me = support.server.createAccount(2, "13933330000", "secret123", "Mira");
        // Two GreenMail users: the sending mailbox the app logs into, and the recipient in the
        // test domain whose received mail is read at the end.
        mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1");
        mail.setUser("olek@pellaro.test", "olek@pellaro.test", "mailpass2");
        ChatTestSupport.storeLoggedInAccount(me);
        // the mailbox as a finished setup keeps it
        keepMiraMailbox();
        // The attachment is written into the app's cache directory, so a file Uri to it can be
        // handed back as the picker's result.
        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip-notes.txt");
        Files.write(notes.toPath(), "Train at 9:40, platform 3".getBytes(StandardCharsets.UTF_8));

        EmailBoxActivity box = openInbox();
        assertTrue("the inbox opens", ChatTestSupport.idleUntil(() -> box.findViewById(R.id.iv_write_email) != null
                && box.findViewById(R.id.iv_write_email).isShown(), 15000));
        box.findViewById(R.id.iv_write_email).performClick();
        // The intent started by the inbox tap is fetched with a 3000 ms limit, and the write
        // screen is then created from it through support.
        Intent writeIntent = ChatTestSupport.startedActivity(EmailWriteActivity.class, 3000);
        assertNotNull("write opens", writeIntent);
        EmailWriteActivity write = support.open(EmailWriteActivity.class, writeIntent);
        WebView editor = write.findViewById(R.id.webview);

        // The encryption notice is kept so the refusal dialog can later be told apart from it.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull("the write page tells the user about encryption", notice);
        ChatTestSupport.viewWithText(notice.getWindow().getDecorView(), "I know").performClick();
        // The send button is looked up in the view of the activity's first fragment, not in the
        // activity's own layout.
        View page = ((android.support.v4.app.FragmentActivity) write).getSupportFragmentManager().getFragments().get(0).getView();
        View send = page.findViewById(R.id.rightLayout);
        ((android.widget.EditText) write.findViewById(R.id.et_subject)).setText("Trip plan");
        // Only a subject is set. The 300 ms idle gives the check time to show its dialog, and
        // comparing against the notice makes sure a new dialog appeared.
        send.performClick();
        ChatTestSupport.idleUntil(() -> false, 300);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue("a mail with no recipient is refused", refused != notice && refused.isShowing());
        assertNotNull(ChatTestSupport.viewWithText(refused.getWindow().getDecorView(), write.getString(R.string.recipient_is_empty)));
        // GreenMail has received nothing, so the refusal came before any send.
        assertEquals(0, mail.getReceivedMessages().length);
        refused.dismiss();

        EmailAddressTextView to = write.findViewById(R.id.et_to_address);
        to.requestFocus();
        // A name followed by a comma becomes a recipient token. Without an at sign it is refused
        // as a bad format, and the same dialog object is expected to show again with that message,
        // within 60000 ms.
        to.append("olek");
        to.append(",");
        send.performClick();
        assertTrue("a mail to a bad address is refused with its own message", ChatTestSupport.idleUntil(() -> refused.isShowing()
                && ChatTestSupport.viewWithText(refused.getWindow().getDecorView(), write.getString(R.string.address_format_not_legal)) != null, 60000));
        refused.dismiss();
        to.clear(); // the user deletes the bad address
        // The test waits until the view's token list is empty, so the address typed next is the
        // only recipient.
        assertTrue(ChatTestSupport.idleUntil(() -> to.getObjects().isEmpty(), 60000));
        to.append("olek@pellaro.test");
        to.append(","); // the separator typed after an address makes it a recipient
        File map = new File(notes.getParentFile(), "map.txt");
        Files.write(map.toPath(), "Exit B".getBytes(StandardCharsets.UTF_8));
        // For each file, the add-attachment tap opens a sheet. Its file entry starts a picker for
        // a result after a 200 ms idle, and the test answers that picker with RESULT_OK and the
        // file's Uri.
        for (File picked : new File[]{notes, map}) { // two files picked in turn
            write.findViewById(R.id.layout_add_attachment).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            ChatTestSupport.viewWithText(sheet.getWindow().getDecorView(), write.getString(R.string.add_attachment_file))
                    .performClick();
            ChatTestSupport.idleUntil(() -> false, 200);
            org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(write).getNextStartedActivityForResult();
            assertNotNull("the file picker opens", picker);
            shadowOf(write).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // Each attachment row shows the name, two spaces and the byte size. The notes text is 25
        // bytes (Train 5, at 2, 9:40, 5, platform 8, 3 1, plus four spaces), and Exit B is 6.
        assertTrue("both picked files are attached", ChatTestSupport.idleUntil(() -> ChatTestSupport.viewWithText(
                write.getWindow().getDecorView(), "trip-notes.txt  (25B)") != null && ChatTestSupport.viewWithText(
                write.getWindow().getDecorView(), "map.txt  (6B)") != null, 60000));

        // Send is tapped first and the editor answered after it. The answered HTML is what the
        // first body part must contain.
        send.performClick();
        editorAnswers(editor, "<p>See you at the station.</p>");
        assertTrue("the mail reaches olek's mailbox", ChatTestSupport.idleUntil(
                () -> mail.getReceivedMessages().length == 1, 15000));
        // Filtering by the recipient's domain leaves out the copy kept in the sender's mailbox.
        // The parts are the body, then the attachments in the order they were picked.
        MimeMessage got = mail.getReceivedMessagesForDomain("pellaro.test")[0];
        assertEquals("Trip plan", got.getSubject());
        assertEquals("olek@pellaro.test", got.getAllRecipients()[0].toString());
        MimeMultipart parts = (MimeMultipart) got.getContent();
        assertTrue(GreenMailUtil.getBody(parts.getBodyPart(0)).contains("See you at the station."));
        assertEquals("trip-notes.txt", parts.getBodyPart(1).getFileName());
        assertEquals("Train at 9:40, platform 3", GreenMailUtil.getBody(parts.getBodyPart(1)));
        assertEquals("map.txt", parts.getBodyPart(2).getFileName());
        // The second received message is the sender's kept copy, which may arrive after the
        // recipient's.
        assertTrue("the sent copy is kept in the sender's mailbox", ChatTestSupport.idleUntil(
                () -> mail.getReceivedMessages().length == 2, 10000));
    }
    @Test
    public void replyAndForwardOfAnOpenedMailReachTheirRecipients() throws Exception {
        String me = support.server.createAccount(2, "13933330001", "secret123", "Mira");
        com.icegreen.greenmail.user.GreenMailUser mira = mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1");
        MimeMessage original = new MimeMessage((jakarta.mail.Session) null);
        original.setFrom(new jakarta.mail.internet.InternetAddress("olek@pellaro.test"));
        original.setRecipients(jakarta.mail.Message.RecipientType.TO, "mira@127.0.0.1");
        original.setSubject("Budget review");
        MimeMultipart originalParts = new MimeMultipart();
        jakarta.mail.internet.MimeBodyPart originalText = new jakarta.mail.internet.MimeBodyPart();
        originalText.setText("Can you check the totals?", "UTF-8");
        originalParts.addBodyPart(originalText);
        jakarta.mail.internet.MimeBodyPart sheet = new jakarta.mail.internet.MimeBodyPart();
        sheet.setContent("rent;1200", "text/plain");
        sheet.setFileName("budget.csv");
        sheet.setDisposition(jakarta.mail.internet.MimeBodyPart.ATTACHMENT);
        originalParts.addBodyPart(sheet);
        original.setContent(originalParts);
        original.setSentDate(new java.util.Date(System.currentTimeMillis() - 60000));
        // deliver puts the mail straight into the inbox without SMTP, so the received total
        // already starts at one. The later totals are 3 (this mail, the reply and its copy) and 5
        // (those plus the forward and its copy).
        mira.deliver(original);
        ChatTestSupport.storeLoggedInAccount(me);
        keepMiraMailbox();

        EmailBoxActivity box = openInbox();
        View root = box.getWindow().getDecorView();
        assertTrue("the inbox lists the mail", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.viewWithText(root, "Budget review") != null, 15000));
        ((View) ChatTestSupport.viewWithText(root, "Budget review").getParent()).performClick();
        // The detail page stays open after the reply, and the forward later starts from that same
        // page.
        EmailDetailActivity detail = support.open(EmailDetailActivity.class,
                ChatTestSupport.startedActivity(EmailDetailActivity.class, 3000));
        assertTrue("the mail opens", ChatTestSupport.idleUntil(() -> detail.findViewById(R.id.iv_reply).isShown()
                && "Budget review".equals(((android.widget.TextView) detail.findViewById(R.id.tv_title)).getText().toString()), 10000));
        detail.findViewById(R.id.iv_reply).performClick();
        EmailWriteActivity write = support.open(EmailWriteActivity.class,
                ChatTestSupport.startedActivity(EmailWriteActivity.class, 3000));
        WebView editor = write.findViewById(R.id.webview);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The encryption notice is tapped away only when it is the latest dialog and is showing;
        // otherwise the test simply goes on.
        if (notice != null && notice.isShowing()) {
            ChatTestSupport.viewWithText(notice.getWindow().getDecorView(), "I know").performClick();
        }
        // Waits up to 5000 ms for the editor to be loaded, either by data or by URL. The result of
        // this wait is not asserted.
        ChatTestSupport.idleUntil(() -> shadowOf(editor).getLastLoadDataWithBaseURL() != null
                || shadowOf(editor).getLastLoadedUrl() != null, 5000);
        View page = ((android.support.v4.app.FragmentActivity) write).getSupportFragmentManager().getFragments().get(0).getView();
        page.findViewById(R.id.rightLayout).performClick();
        // The loaded HTML, or an empty string when the editor was loaded only by URL, is appended
        // after the typed reply. The answered body therefore carries the quoted original.
        String loaded = shadowOf(editor).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(editor).getLastLoadDataWithBaseURL().data;
        editorAnswers(editor, "<p>Totals are fine.</p>" + loaded);
        assertTrue("the reply reaches olek's mailbox", ChatTestSupport.idleUntil(
                () -> mail.getReceivedMessagesForDomain("pellaro.test").length == 1, 15000));
        MimeMessage reply = mail.getReceivedMessagesForDomain("pellaro.test")[0];
        assertEquals("Re: Budget review", reply.getSubject());
        assertEquals("olek@pellaro.test", reply.getRecipients(jakarta.mail.Message.RecipientType.TO)[0].toString());
        String body = GreenMailUtil.getBody(((MimeMultipart) reply.getContent()).getBodyPart(0));
        // The reply's body must hold both the typed text and the original's question.
        assertTrue(body, body.contains("Totals are fine.") && body.contains("Can you check the totals?"));
        assertTrue("the sent copy is kept", ChatTestSupport.idleUntil(() -> mail.getReceivedMessages().length == 3, 10000));

        // The forward tap opens a dialog, and its include choice is tapped before the write
        // screen's intent is fetched.
        detail.findViewById(R.id.iv_forward).performClick();
        Dialog include = ShadowDialog.getLatestDialog();
        ChatTestSupport.viewWithText(include.getWindow().getDecorView(), detail.getString(R.string.include)).performClick();
        EmailWriteActivity forward = support.open(EmailWriteActivity.class,
                ChatTestSupport.startedActivity(EmailWriteActivity.class, 3000));
        WebView forwardEditor = forward.findViewById(R.id.webview);
        View forwardPage = ((android.support.v4.app.FragmentActivity) forward).getSupportFragmentManager().getFragments().get(0).getView();
        EmailAddressTextView to = forwardPage.findViewById(R.id.et_to_address);
        to.requestFocus();
        to.append("ines@pellaro.test");
        to.append(",");
        forwardPage.findViewById(R.id.rightLayout).performClick();
        String forwarded = shadowOf(forwardEditor).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(forwardEditor).getLastLoadDataWithBaseURL().data;
        // Same order as for the reply: the send tap first, then the body with the loaded content
        // appended.
        editorAnswers(forwardEditor, "<p>For your records.</p>" + forwarded);
        // The poll looks for a message whose first recipient is the forward's address; the reply
        // is in the same domain and must not match. A MessagingException is rethrown unchecked
        // because the lambda cannot throw it.
        assertTrue("the forward reaches ines's mailbox", ChatTestSupport.idleUntil(() -> {
            for (MimeMessage m : mail.getReceivedMessagesForDomain("pellaro.test")) {
                try {
                    if ("ines@pellaro.test".equals(m.getAllRecipients()[0].toString())) {
                        return true;
                    }
                } catch (jakarta.mail.MessagingException e) {
                    throw new IllegalStateException(e);
                }
            }
            return false;
        }, 15000));
        // Of the domain's messages, the loop keeps the last one whose first recipient is the
        // forward's address.
        MimeMessage fw = null;
        for (MimeMessage m : mail.getReceivedMessagesForDomain("pellaro.test")) {
            if ("ines@pellaro.test".equals(m.getAllRecipients()[0].toString())) {
                fw = m;
            }
        }
        assertNotNull(fw);
        assertEquals("Fwd: Budget review", fw.getSubject());
        MimeMultipart fwParts = (MimeMultipart) fw.getContent();
        // The original's attachment is expected as the last body part, after the forward's own
        // text.
        assertEquals("the original's attachment goes with the forward", "budget.csv",
                fwParts.getBodyPart(fwParts.getCount() - 1).getFileName());
        assertTrue("its sent copy is kept", ChatTestSupport.idleUntil(() -> mail.getReceivedMessages().length == 5, 10000));
    }
}
