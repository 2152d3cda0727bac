/*
 * Checks the mailbox reading screens against GreenMail. It covers folder and unread listing,
 * opening a mail and its attachments, sharing, search, deleting a mail known only by its IMAP UID,
 * paging by pull-ups, and a fetch that ends after a logout. Test mail is built with jakarta.mail
 * and placed either by GreenMailUser.deliver or by an IMAP append through GreenMail's IMAPS store;
 * the stored mailbox comes from MailTestBase. The screens' loads run on threads named with an
 * email- prefix, so settled counts the page as done only when none runs and the main looper is
 * idle. pull, listed and pullUpToTheEnd turn touch gestures and adapter contents into checks on
 * which mails are listed and in what order.
 */
package com.nordevan.pellaro.activity.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.user.GreenMailUser;
import com.nordevan.pellaro.ChatTestRunner;
import com.nordevan.pellaro.ChatTestSupport;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.setting.GeneralSettingActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.email.EmailDao;
import com.nordevan.pellaro.email.EmailManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * E-mail: the mailbox the Workbench tab opens lists the folders the mail server (GreenMail on 127.0.0.1)
 * holds with their unread counts and the inbox's mails; a mail opens with its body, recipients and attachment; search
 * finds a mail by its subject. The JVM's TLS serves both ends (GreenMail's server sockets ask for cipher suites
 * Conscrypt does not have). The mailbox page stacks all its views in one column; a tall window leaves its list room.
 */
@RunWith(ChatTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h2400dp")
public class MailboxReadJobTest extends MailTestBase {

    /**
     * Builds a mail dated one minute ago with a UTF-8 text part. When a file name is given, it
     * adds a text/plain attachment whose content is always minutes of the meeting. A null cc
     * leaves out the Cc header.
     */
    private MimeMessage message(String from, String to, String cc, String subject, String text, String attachment)
            throws Exception {
        MimeMessage message = new MimeMessage((Session) null);
        message.setFrom(new InternetAddress(from));
        message.setRecipients(Message.RecipientType.TO, to);
        if (cc != null) {
            message.setRecipients(Message.RecipientType.CC, cc);
        }
        message.setSubject(subject);
        message.setSentDate(new java.util.Date(System.currentTimeMillis() - 60000));
        MimeMultipart parts = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText(text, "UTF-8");
        parts.addBodyPart(body);
        if (attachment != null) {
            MimeBodyPart file = new MimeBodyPart();
            file.setContent("minutes of the meeting", "text/plain");
            file.setFileName(attachment);
            file.setDisposition(MimeBodyPart.ATTACHMENT);
            parts.addBodyPart(file);
        }
        message.setContent(parts);
        return message;
    }

    /**
     * One inbox with two mails, one of them read, plus an extra server folder, serve the listing,
     * the detail page, search and the drawer in turn. The final drawer tap reuses the folder list
     * found earlier.
     */
    @Test
    public void mailboxListsFoldersOpensAMailAndFindsOne() throws Exception {
        String me = support.server.createAccount(2, "13922220000", "secret123", "Mira");
        GreenMailUser mira = mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1");
        mira.deliver(message("olek@127.0.0.1", "mira@127.0.0.1", "ines@127.0.0.1",
                "Budget review", "Please read the attached minutes.", "minutes.txt"));
        mira.deliver(message("ines@127.0.0.1", "mira@127.0.0.1", null,
                "Lunch on Friday", "Shall we meet at noon?", null));
        // The store connects to GreenMail's IMAPS service, the same server the stored mailbox
        // points at.
        Store store = mail.getImaps().createStore();
        store.connect("mira@127.0.0.1", "mailpass1");
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_WRITE);
        // Marking the Lunch mail seen leaves one of the inbox's two mails unread, which is the 1
        // in the title.
        for (Message m : inbox.getMessages()) {
            if (m.getSubject().startsWith("Lunch")) {
                m.setFlag(Flags.Flag.SEEN, true);
            }
        }
        inbox.close(false);
        // The Projects folder is created over IMAP and given one unseen mail, so the drawer row
        // reads Projects, two spaces, (1).
        Folder projects = store.getFolder("Projects");
        projects.create(Folder.HOLDS_MESSAGES);
        projects.appendMessages(new Message[]{message("olek@127.0.0.1", "mira@127.0.0.1", null,
                "Roadmap draft", "The draft is ready.", null)});
        store.close();

        ChatTestSupport.storeLoggedInAccount(me);
        // the mailbox as a finished setup keeps it
        keepMiraMailbox();

        EmailBoxActivity box = openInbox();
        View root = box.getWindow().getDecorView();
        assertTrue("the inbox lists both mails", ChatTestSupport.idleUntil(() ->
                ChatTestSupport.viewWithText(root, "Budget review") != null
                        && ChatTestSupport.viewWithText(root, "Lunch on Friday") != null, 15000));
        assertEquals("the title counts the inbox's unread mail", "1",
                ((TextView) box.findViewById(R.id.unReadCount_tv)).getText().toString());
        String justNow = box.getString(R.string.data_update_just_now);
        assertTrue("the refresh that follows the first load answers", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.viewWithText(root, justNow) != null, 60000));
        // the list's drawer button opens the drawer
        box.findViewById(R.id.tv_drawerleft).performClick();
        android.support.v7.widget.RecyclerView folders = box.findViewById(R.id.email_folder);
        // Scrolling to the last folder position lets the Projects row, the last of the five, be
        // laid out where viewWithText can find it.
        folders.scrollToPosition(folders.getAdapter().getItemCount() - 1);
        // the drawer slides as the screen is drawn, frame by frame
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue("the drawer lists the server's own folder with its unread mail", ChatTestSupport.idleUntil(() -> {
            root.draw(frame);
            return ChatTestSupport.viewWithText(folders, "Projects  (1)") != null;
        }, 60000));
        assertEquals(5, folders.getAdapter().getItemCount()); // inbox, sent, outbox, spam, Projects
        assertTrue("the refresh kept both mails listed", ChatTestSupport.viewWithText(root, "Budget review") != null
                && ChatTestSupport.viewWithText(root, "Lunch on Friday") != null);

        ((View) ChatTestSupport.viewWithText(root, "Budget review").getParent()).performClick();
        // Tapping the row's parent view starts the detail screen. Its intent is fetched with a
        // 3000 ms limit and opened through support.
        Intent detailIntent = ChatTestSupport.startedActivity(EmailDetailActivity.class, 3000);
        assertNotNull("a tap opens the mail", detailIntent);
        EmailDetailActivity detail = support.open(EmailDetailActivity.class, detailIntent);
        View page = detail.getWindow().getDecorView();
        assertTrue("the mail opens with its attachment", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.viewWithText(page, "minutes.txt  (174 B)") != null, 10000));
        assertEquals("Budget review", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_to)).getText().toString().contains("mira@127.0.0.1"));
        assertTrue(((TextView) detail.findViewById(R.id.tv_cc)).getText().toString().contains("ines@127.0.0.1"));
        // The body is read from the data last loaded into the detail WebView, since Robolectric
        // does not render the page.
        String html = org.robolectric.Shadows.shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Please read the attached minutes."));
        // The recipient row starts RecipientsActivity, which must list the To address.
        detail.findViewById(R.id.layout_send_to).performClick();
        Intent recipients = ChatTestSupport.startedActivity(RecipientsActivity.class, 3000);
        assertNotNull("the recipients open", recipients);
        RecipientsActivity list = support.open(RecipientsActivity.class, recipients);
        assertTrue("the recipients list the addressee", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.viewWithText(list.getWindow().getDecorView(), "mira@127.0.0.1") != null, 3000));

        box.findViewById(R.id.rightSearch).performClick();
        Intent searchIntent = ChatTestSupport.startedActivity(EmailSearchActi.class, 3000);
        assertNotNull("search opens", searchIntent);
        EmailSearchActi search = support.open(EmailSearchActi.class, searchIntent);
        android.widget.EditText query = search.findViewById(R.id.edit_filter);
        query.setText("Lunch");
        // The search runs from the keyboard's search action. The result must hold the Lunch mail
        // and not the Budget mail, whose subject lacks the word.
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        View found = search.getWindow().getDecorView();
        assertTrue("search finds the mail by its subject", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.viewWithText(found, "Lunch on Friday") != null, 10000));
        assertEquals(null, ChatTestSupport.viewWithText(found, "Budget review"));

        // The drawer row found earlier is tapped. Its folder's one mail must then show in the same
        // list, and drawing frames again lets the drawer close.
        ChatTestSupport.viewWithText(folders, "Projects  (1)").performClick();
        assertTrue("a folder picked in the drawer lists its mail", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.viewWithText(root, "Roadmap draft") != null, 60000));
        android.support.v4.widget.DrawerLayout drawer = box.findViewById(R.id.drawer_layout);
        assertTrue("the drawer closes", ChatTestSupport.idleUntil(() -> {
            root.draw(frame);
            return !drawer.isDrawerOpen(android.view.Gravity.LEFT);
        }, 60000));
        // a long press picks the mail: the title counts it
        ((View) ChatTestSupport.viewWithText(root, "Roadmap draft").getParent()).performLongClick();
        assertNotNull("the title counts the picked mail", ChatTestSupport.viewWithText(box.findViewById(R.id.select_count_layout),
                box.getString(R.string.email_muliple_select_count, "1")));
    }

    /**
     * Two attachments share the name notes.txt but differ in content. Each tapped row must open a
     * file with its own text, so the two downloads cannot end up in one file.
     */
    @Test
    public void twoAttachmentsOfOneNameEachOpenWithTheirOwnContent() throws Exception {
        String me = support.server.createAccount(2, "13922220021", "secret123", "Mira");
        MimeMessage twice = message("olek@127.0.0.1", "mira@127.0.0.1", null, "Two notes", "Both attached.", "notes.txt");
        MimeBodyPart second = new MimeBodyPart();
        second.setContent("second notes", "text/plain");
        second.setFileName("notes.txt");
        second.setDisposition(MimeBodyPart.ATTACHMENT);
        ((MimeMultipart) twice.getContent()).addBodyPart(second);
        // saveChanges updates the headers after the extra part was added to the multipart already
        // set as content.
        twice.saveChanges();
        mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1").deliver(twice);
        ChatTestSupport.storeLoggedInAccount(me);
        keepMiraMailbox();

        android.support.v7.widget.RecyclerView files = attachmentsOf("Two notes", 2);
        String[] expected = {"minutes of the meeting", "second notes"};
        // Row i is the i-th attachment: row 0 holds the text from message(), row 1 the second
        // part. The attachment screen's intent carries a CloudDrivePojo under cloud_file_data, and
        // its decrypted local path is read as UTF-8.
        for (int i = 0; i < 2; i++) {
            files.getChildAt(i).performClick();
            Intent shown = ChatTestSupport.startedActivity(com.nordevan.pellaro.activity.cloud.EmailAttachmentActivity.class, 60000);
            assertNotNull("the tapped attachment opens", shown);
            String path = ((com.nordevan.pellaro.database.biz.pojo.CloudDrivePojo) shown.getSerializableExtra("cloud_file_data"))
                    .getLocal_decrypt_uri();
            assertEquals(expected[i], new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), "UTF-8"));
        }
    }

    @Test
    public void anOpenedAttachmentIsSharedAsTheFileItself() throws Exception {
        String me = support.server.createAccount(2, "13922220023", "secret123", "Mira");
        mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1").deliver(message("olek@127.0.0.1",
                "mira@127.0.0.1", null, "Budget review", "Please read the attached minutes.", "minutes.txt"));
        ChatTestSupport.storeLoggedInAccount(me);
        keepMiraMailbox();

        android.support.v7.widget.RecyclerView files = attachmentsOf("Budget review", 1);
        files.getChildAt(0).performClick();
        com.nordevan.pellaro.activity.cloud.EmailAttachmentActivity shown = support.open(
                com.nordevan.pellaro.activity.cloud.EmailAttachmentActivity.class, ChatTestSupport.startedActivity(
                        com.nordevan.pellaro.activity.cloud.EmailAttachmentActivity.class, 60000));
        // The right-hand button opens a dialog, and its share entry starts a chooser. The
        // chooser's wrapped intent must carry the file's Uri as EXTRA_STREAM.
        shown.findViewById(R.id.rightLayout).performClick();
        ChatTestSupport.tapInDialog(shown.getString(R.string.share));
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        android.net.Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull("the share offers the file", stream);
        // A Scanner with the \A delimiter returns the whole stream as one token, so the comparison
        // covers the full file.
        assertEquals("minutes of the meeting", new java.util.Scanner(shown.getContentResolver().openInputStream(stream), "UTF-8")
                .useDelimiter("\\A").next());
    }

    /**
     * The inbox holds a mail with no Message-ID and a mail whose Message-ID contains the first
     * one's UID. The test passes only if opening and deleting the first shows its own body and
     * leaves the other mail on the server.
     */
    @Test
    public void aMailWithoutMessageIdOpensAndIsDeletedByItsOwnUid() throws Exception {
        String me = support.server.createAccount(2, "13922220022", "secret123", "Mira");
        GreenMailUser mira = mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1");
        // a note sent without a Message-ID header: the app knows it by its IMAP UID
        MimeMessage note = new MimeMessage((Session) null) {
            // An empty updateMessageID stops MimeMessage from writing a Message-ID header when its
            // headers are updated on delivery.
            @Override
            protected void updateMessageID() {
            }
        };
        note.setFrom(new InternetAddress("ines@127.0.0.1"));
        note.setRecipients(Message.RecipientType.TO, "mira@127.0.0.1");
        note.setSubject("Lunch on Friday");
        note.setSentDate(new java.util.Date(System.currentTimeMillis() - 60000));
        note.setText("Shall we meet at noon?");
        mira.deliver(note);
        Store store = mail.getImaps().createStore();
        store.connect("mira@127.0.0.1", "mailpass1");
        Folder inbox = store.getFolder("INBOX");
        inbox.open(Folder.READ_ONLY);
        // The note is the inbox's only message at this point, so message 1 is the note, and its
        // UID is read before the second mail exists.
        long uid = ((jakarta.mail.UIDFolder) inbox).getUID(inbox.getMessage(1));
        inbox.close(false);
        // a mail whose Message-ID holds the note's UID among its characters
        MimeMessage budget = new MimeMessage((Session) null) {
            @Override
            protected void updateMessageID() throws jakarta.mail.MessagingException {
                // The id puts the note's UID right after minutes-. A lookup that only checks
                // whether an id contains the UID would therefore hit this mail.
                setHeader("Message-ID", "<minutes-" + uid + "@127.0.0.1>");
            }
        };
        budget.setFrom(new InternetAddress("olek@127.0.0.1"));
        budget.setRecipients(Message.RecipientType.TO, "mira@127.0.0.1");
        budget.setSubject("Budget review");
        // This mail is dated two minutes ago against the note's one minute, so the note is the
        // newer of the two.
        budget.setSentDate(new java.util.Date(System.currentTimeMillis() - 120000));
        budget.setText("Please read the attached minutes.");
        mira.deliver(budget);
        ChatTestSupport.storeLoggedInAccount(me);
        keepMiraMailbox();

        View root = openInbox().getWindow().getDecorView();
        assertTrue(ChatTestSupport.idleUntil(() -> ChatTestSupport.viewWithText(root, "Lunch on Friday") != null
                && ChatTestSupport.viewWithText(root, "Budget review") != null, 60000));
        ((View) ChatTestSupport.viewWithText(root, "Lunch on Friday").getParent()).performClick();
        EmailDetailActivity detail = support.open(EmailDetailActivity.class,
                ChatTestSupport.startedActivity(EmailDetailActivity.class, 3000));
        org.robolectric.shadows.ShadowWebView body = shadowOf((android.webkit.WebView) detail.findViewById(R.id.webview));
        assertTrue("the note opens", ChatTestSupport.idleUntil(() -> body.getLastLoadDataWithBaseURL() != null, 10000));
        String html = body.getLastLoadDataWithBaseURL().data;
        assertTrue("the note opens with its own body: " + html, html.contains("Shall we meet at noon?"));

        // The right-hand button offers delete in a dialog, and the detail screen finishing is
        // taken as the end of the delete.
        detail.findViewById(R.id.rightLayout).performClick();
        assertTrue(ChatTestSupport.tapDialogButton(detail.getString(R.string.delete)));
        assertTrue("the delete ends", ChatTestSupport.idleUntil(detail::isFinishing, 60000));
        // The store is still connected, so the same folder object is reopened to list what the
        // server kept.
        inbox.open(Folder.READ_ONLY);
        java.util.List<String> left = new java.util.ArrayList<>();
        for (Message m : inbox.getMessages()) {
            left.add(m.getSubject());
        }
        inbox.close(false);
        store.close();
        assertEquals("the server keeps the other mail only", java.util.Collections.singletonList("Budget review"), left);
    }

    @Test
    public void aPullUpAtTheEndOfTheInboxShowsTheOlderMails() throws Exception {
        String me = support.server.createAccount(2, "13922220001", "secret123", "Mira");
        mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1");
        // 38 mails a minute apart, more than the 30 the folder shows at first ("Mail 01" the oldest),
        // each arriving five minutes after its date
        long first = (System.currentTimeMillis() / 60000 - 45) * 60000;
        // first is the current minute less 45 minutes, so mail i is dated i minutes later and
        // received 5 minutes after that. The newest, Mail 38, is dated 8 minutes ago and received
        // 3 minutes ago, so every mail lies in the past.
        Message[] mails = new Message[38];
        for (int i = 0; i < mails.length; i++) {
            java.util.Date at = new java.util.Date(first + i * 60000L);
            MimeMessage m = new MimeMessage((Session) null) {
                @Override
                public java.util.Date getReceivedDate() { // the arrival time the server keeps
                    return new java.util.Date(at.getTime() + 300000);
                }
            };
            m.setFrom(new InternetAddress("olek@127.0.0.1"));
            m.setRecipients(Message.RecipientType.TO, "mira@127.0.0.1");
            m.setSubject(String.format("Mail %02d", i + 1));
            m.setSentDate(at);
            m.setText("Mail number " + (i + 1));
            mails[i] = m;
        }
        Store store = mail.getImaps().createStore();
        store.connect("mira@127.0.0.1", "mailpass1");
        Folder inbox = store.getFolder("INBOX");
        // One IMAP append puts all 38 mails into the inbox, in the array's order.
        inbox.appendMessages(mails);
        store.close();
        ChatTestSupport.storeLoggedInAccount(me);
        keepMiraMailbox();

        EmailBoxActivity box = openInbox();
        View root = box.getWindow().getDecorView();
        assertTrue("the inbox shows its newest mails", ChatTestSupport.idleUntil(
                () -> ChatTestSupport.viewWithText(root, "Mail 38") != null, 60000));
        android.support.v7.widget.RecyclerView list = box.findViewById(R.id.recycler_view);
        // The first load shows 30 mails, newest first, so the last row is the 30th newest: 38 - 30
        // + 1 = 9, which is Mail 09.
        assertTrue("the user scrolls to the first page's end", ChatTestSupport.idleUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ChatTestSupport.viewWithText(root, "Mail 09") != null;
        }, 60000));
        assertEquals(30, list.getAdapter().getItemCount());

        // the user pulls the list's end up
        pull(box, false);
        // After the pull-up, the remaining 8 mails, Mail 08 down to Mail 01, follow, for 38 rows.
        assertTrue("the older mails follow at the end", ChatTestSupport.idleUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ChatTestSupport.viewWithText(root, "Mail 01") != null;
        }, 60000));
        assertEquals(38, list.getAdapter().getItemCount());
    }

    @Test
    public void pullUpsListEveryMailOnceByItsDateWhenMailsArriveLate() throws Exception {
        String me = support.server.createAccount(2, "13922220002", "secret123", "Mira");
        mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1");
        // 40 kiln logs three hours apart over five days, arriving 5 to 94 minutes after their dates; "Kiln log 03"
        // arrives 26 hours late, "Kiln log 10" and "Kiln log 11" share a second (the 30th and 31st newest)
        long first = (System.currentTimeMillis() / 1000 - 5 * 86400) * 1000;
        // sent maps each subject to its date for the order checks. arrivals is keyed by arrival
        // time, so its values are in arrival order. Two mails with one arrival time would share a
        // key, and only the later put would stay.
        java.util.Map<String, Long> sent = new java.util.HashMap<>();
        java.util.TreeMap<Long, Message> arrivals = new java.util.TreeMap<>();
        for (int i = 0; i < 40; i++) {
            // Index 10 takes index 9's date, so Kiln log 10 and Kiln log 11 share a date; every
            // other log is 3 hours after the one before.
            java.util.Date at = new java.util.Date(first + (i == 10 ? 9 : i) * 3 * 3600000L);
            // Except for index 2, the delay is 5 plus (i*17 mod 90) minutes, because % binds
            // tighter than +. For i = 5 that is 5 + 85 = 90 minutes, and for i = 9 it is 5 + 63 =
            // 68.
            long late = i == 2 ? 26 * 3600000L : (5 + i * 17 % 90) * 60000L;
            MimeMessage m = new MimeMessage((Session) null) {
                @Override
                public java.util.Date getReceivedDate() { // the arrival time the server keeps
                    return new java.util.Date(at.getTime() + late);
                }
            };
            m.setFrom(new InternetAddress("olek@127.0.0.1"));
            m.setRecipients(Message.RecipientType.TO, "mira@127.0.0.1");
            m.setSubject(String.format("Kiln log %02d", i + 1));
            m.setSentDate(at);
            m.setText("Firing " + (i + 1));
            arrivals.put(at.getTime() + late, m);
            sent.put(m.getSubject(), at.getTime());
        }
        Store store = mail.getImaps().createStore();
        store.connect("mira@127.0.0.1", "mailpass1");
        // the box keeps them in the order they arrive
        store.getFolder("INBOX").appendMessages(arrivals.values().toArray(new Message[0]));
        store.close();
        ChatTestSupport.storeLoggedInAccount(me);
        keepMiraMailbox();

        pullUpToTheEnd(openInbox(), sent);
        // the mailbox opened again pages through the kept mails the same way
        support.closeOpened();
        pullUpToTheEnd(openInbox(), sent);

        // a mail dated days back arrives while the list shows its newest mails: a pull-down fetches it, and the list
        // still holds every mail once, by its date, as the pull-ups go on
        support.closeOpened();
        EmailBoxActivity box = openInbox();
        // The test waits until at least 30 rows are listed and no mail thread runs, so the late
        // mail arrives after the first load has finished.
        assertTrue(ChatTestSupport.idleUntil(() -> box.findViewById(R.id.recycler_view) != null && settled()
                && ((android.support.v7.widget.RecyclerView) box.findViewById(R.id.recycler_view)).getAdapter().getItemCount() >= 30, 60000));
        long now = System.currentTimeMillis();
        MimeMessage late = new MimeMessage((Session) null) {
            @Override
            public java.util.Date getReceivedDate() { // it arrives now
                return new java.util.Date(now);
            }
        };
        late.setFrom(new InternetAddress("olek@127.0.0.1"));
        late.setRecipients(Message.RecipientType.TO, "mira@127.0.0.1");
        late.setSubject("Kiln log 05a");
        // The late mail is dated 13 half-hours (6.5 hours) after the first log, which falls
        // between Kiln log 03 at 6 hours and Kiln log 04 at 9 hours. Its arrival is now, later
        // than every other mail's.
        late.setSentDate(new java.util.Date(first + 13 * 1800000L));
        late.setText("Firing 5a");
        sent.put("Kiln log 05a", first + 13 * 1800000L);
        // handed to the server directly: an IMAP append passes its arrival as text, which GreenMail reads on a 12-hour
        // clock (an arrival at 12:xx is kept as 00:xx, half a day before the app's last fetch)
        mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1").deliver(late);
        // The pull-down must store the late mail among EmailDao's INBOX rows. The pull-ups after
        // it then check all 41 mails.
        pull(box, true);
        assertTrue("the pull-down fetches the late mail", ChatTestSupport.idleUntil(() -> settled() && DatabaseManager
                .getDao(EmailDao.class).queryByBox("INBOX").stream().anyMatch(m -> "Kiln log 05a".equals(m.getTitle())), 60000));
        pullUpToTheEnd(box, sent);

        // his mail server stops answering a pull-down that he leaves by Back: its failure (the timeout) shows nothing
        // and the app runs on
        slowMailbox(new CountDownLatch(1));
        // That latch is never counted down, so the relay never answers and the fetch can only end
        // by failing. The list is first scrolled back to its top, where a pull-down starts.
        android.support.v7.widget.RecyclerView list = box.findViewById(R.id.recycler_view);
        list.scrollToPosition(0);
        assertTrue("he scrolls to the top", ChatTestSupport.idleUntil(() -> !list.canScrollVertically(-1), 60000));
        pullDownAndLeave(box);
        // settled together with no toast text means the failed fetch ended without any visible
        // message.
        assertTrue("the failed fetch ends unseen", ChatTestSupport.idleUntil(MailboxReadJobTest::settled, 60000)
                && ShadowToast.getTextOfLatestToast() == null);
    }

    @Test
    public void aPullDownEndingAfterALogOutKeepsNothingForTheNextAccount() throws Exception {
        support.server.createAccount(2, "13922220003", "secret123", "Vemund");
        mail.setUser("mira@127.0.0.1", "mira@127.0.0.1", "mailpass1").deliver(message("olek@127.0.0.1",
                "mira@127.0.0.1", null, "Budget review", "Please read the attached minutes.", null));
        // The first account logs in through the app's screens, and the mailbox is then stored
        // under it.
        assertNotNull(ChatTestSupport.loginThroughApp("13922220003", "secret123"));
        keepMiraMailbox();
        EmailBoxActivity box = openInbox();
        assertTrue(ChatTestSupport.idleUntil(() -> settled()
                && ChatTestSupport.viewWithText(box.getWindow().getDecorView(), "Budget review") != null, 60000));

        // his mail server turns slow: his pull-down still waits for its answer when he goes Back and logs out, and
        // Bergljot logs in; only then does the server answer
        CountDownLatch answer = new CountDownLatch(1);
        // The latch holds back the server's answers until after the logout and the second login,
        // so the fetch ends while the second account is active.
        slowMailbox(answer);
        pullDownAndLeave(box);
        // The settings screen is opened directly, and the logout dialog's log-out-anyway button is
        // tapped.
        GeneralSettingActivity settings = support.open(GeneralSettingActivity.class, new Intent());
        settings.findViewById(R.id.layout_logout).performClick();
        assertTrue(ChatTestSupport.tapDialogButton(settings.getString(R.string.logout_anyway)));
        support.server.createAccount(2, "13922220004", "secret456", "Bergljot");
        assertNotNull(ChatTestSupport.loginThroughApp("13922220004", "secret456"));
        answer.countDown();
        assertTrue("the fetch ends", ChatTestSupport.idleUntil(MailboxReadJobTest::settled, 60000));
        // After the late answer, no mailbox account may be stored and EmailDao's INBOX rows must
        // be empty. Opening E-mail must then start EmailBoxValidateActivity within 10000 ms.
        assertFalse("his mailbox is not kept under her account", EmailManager.hasMailAccount());
        openInbox();
        assertNotNull("her E-mail opens the setup, not his mailbox",
                ChatTestSupport.startedActivity(EmailBoxValidateActivity.class, 10000));
        assertTrue("none of his mails is in her database", DatabaseManager.getDao(EmailDao.class).queryByBox("INBOX").isEmpty());
    }

    /** The user's finger pulls the mail list's top down (a refresh) or its end up (load more). */
    /** The user opens the mail of that subject from the inbox; its page lists that many attachments. */
    private android.support.v7.widget.RecyclerView attachmentsOf(String subject, int count) {
        // Opens the inbox, taps the row with that subject and opens the detail screen. It then
        // waits up to 10000 ms for the attachment list to have exactly count children.
        View root = openInbox().getWindow().getDecorView();
        assertTrue(ChatTestSupport.idleUntil(() -> ChatTestSupport.viewWithText(root, subject) != null, 60000));
        ((View) ChatTestSupport.viewWithText(root, subject).getParent()).performClick();
        EmailDetailActivity detail = support.open(EmailDetailActivity.class,
                ChatTestSupport.startedActivity(EmailDetailActivity.class, 3000));
        android.support.v7.widget.RecyclerView files = detail.findViewById(R.id.attachments_recycler_view);
        assertTrue(ChatTestSupport.idleUntil(() -> files.getChildCount() == count, 10000));
        return files;
    }

    /**
     * A down pull starts at y 200 and moves in ten steps of 40 px to 600; an up pull runs the
     * reverse, from 600 to 200. Both run at x 100, and every event carries the same timestamp.
     */
    private static void pull(EmailBoxActivity box, boolean down) {
        View frame = box.findViewById(R.id.ptr_frame);
        long t = android.os.SystemClock.uptimeMillis();
        int from = down ? 200 : 600;
        int step = down ? 40 : -40;
        frame.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            frame.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, from + i * step, 0));
        }
        frame.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, from + 10 * step, 0));
    }

    /** The user pulls the list's top down and, while its fetch runs, leaves the mailbox by Back. */
    private void pullDownAndLeave(EmailBoxActivity box) {
        // The pull-down counts as started once a thread named email-list exists. Back and
        // closeLast then leave the mailbox while that fetch still runs.
        pull(box, true);
        assertTrue("the pull-down fetches", ChatTestSupport.idleUntil(() -> Thread.getAllStackTraces().keySet()
                .stream().anyMatch(t -> "email-list".equals(t.getName())), 60000));
        box.onBackPressed();
        support.closeLast();
    }

    /** The subjects the mail list holds, top to bottom, as its rows show them. */
    private static java.util.List<String> listed(android.support.v7.widget.RecyclerView list) {
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        java.util.List<String> subjects = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh view holder rather than read from the laid-out
            // children, so rows outside the visible area count too. A row with no Kiln log text
            // yields an empty string.
            android.support.v7.widget.RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            subjects.add(ChatTestSupport.texts(row.itemView).stream().filter(t -> t.startsWith("Kiln log"))
                    .findFirst().orElse(""));
        }
        return subjects;
    }

    /** The mailbox's loads are done: no mail thread runs and the looper has nothing left. */
    private static boolean settled() {
        // An idle looper while a fetch thread still runs, or a running looper with no thread, both
        // count as not settled.
        return shadowOf(android.os.Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("email-"));
    }

    /**
     * The inbox lists its newest mails; each pull-up at the end adds the next older ones at once (kept after the loads
     * it starts), until every mail is listed exactly once, ordered by date.
     */
    private void pullUpToTheEnd(EmailBoxActivity box, java.util.Map<String, Long> sent) {
        // shown starts at 0, so the loop runs at least once. Each round after the first scrolls
        // until the list cannot scroll further down, then pulls up.
        int shown = 0;
        for (int pulls = 0; shown < sent.size(); pulls++) {
            android.support.v7.widget.RecyclerView list = box.findViewById(R.id.recycler_view);
            if (pulls > 0) { // the user scrolls to the end and pulls it up
                assertTrue("the list scrolls to its end", ChatTestSupport.idleUntil(() -> {
                    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                    return !list.canScrollVertically(1);
                }, 60000));
                pull(box, false);
            }
            int before = shown;
            // The pulls < 3 check fails the test once a third pull-up would be needed. Each round
            // waits until the adapter has more rows than before and the page has settled.
            assertTrue((pulls == 0 ? "the first load" : "pull-up " + pulls) + " lists more mails", pulls < 3 && ChatTestSupport.idleUntil(() -> {
                android.support.v7.widget.RecyclerView rows = box.findViewById(R.id.recycler_view);
                return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > before && settled();
            }, 60000));
            ChatTestSupport.idleUntil(() -> false, 300); // what the loads handed the looper last
            java.util.List<String> subjects = listed(box.findViewById(R.id.recycler_view));
            shown = subjects.size();
            assertTrue("pull-up " + pulls + " keeps the mails it listed: " + subjects, shown > before);
            // The subjects are put into a set; a smaller set than the list means some mail is
            // listed twice.
            assertEquals("listed once each: " + subjects, shown, new java.util.HashSet<>(subjects).size());
            for (int i = 0; i < shown; i++) {
                String subject = subjects.get(i);
                // Dates may be equal, as for Kiln log 10 and 11, so the order check uses >=. The
                // second check demands that no unlisted mail is newer than a listed one, so the
                // list is always the newest mails with no gap.
                assertTrue("ordered by date: " + subjects, i == 0 || sent.get(subjects.get(i - 1)) >= sent.get(subject));
                assertTrue("a newer mail is missing: " + subjects, sent.entrySet().stream().noneMatch(
                        e -> e.getValue() > sent.get(subject) && !subjects.contains(e.getKey())));
            }
        }
    }
}
