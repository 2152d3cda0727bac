/*
 * Turns JavaMail messages into the app's EmailContent and EmailInfo models and drives the IMAP
 * round trips behind them. fetch (except for the outbox), readMail and setSeen each open a Store
 * through MailSender and one folder, and close both in finally blocks; downloadAttachments works
 * through readMail. A mail is identified by idOf, find resolves that id back to a Message, and
 * folderOfMail picks the folder from the kept row. read walks the MIME tree to collect the body
 * and attachments, and toEmailInfo turns the result into a row with a short plain-text preview
 * that fetch saves through EmailDao.
 */
package com.nordevan.pellaro.email.fetch;

import android.text.TextUtils;

import com.nordevan.email.util.EmailFlagUtil;
import com.nordevan.pellaro.config.SessionConfig;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.dao.email.EmailDao;
import com.nordevan.pellaro.database.dao.domain.email.EmailInfo;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.sender.MailSender;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.search.MessageIDTerm;

/**
 * Reads mails from the IMAP store into EmailContent / EmailInfo rows.
 */
public class MailReader {

    /**
     * Maximum length in characters of the preview that plain cuts from the body and toEmailInfo
     * stores as a row's content.
     */
    private static final int PREVIEW = 200;

    /** The id of a mail: its Message-ID header, else its IMAP UID. */
    public static String idOf(Folder folder, Message message) throws MessagingException {
        if (message instanceof MimeMessage) {
            String id = ((MimeMessage) message).getMessageID();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        }
        // Without a usable Message-ID an IMAP folder gives its UID; the message number of the last
        // fallback is positional and shifts when earlier mails are removed.
        if (folder instanceof UIDFolder) {
            return String.valueOf(((UIDFolder) folder).getUID(message));
        }
        return String.valueOf(message.getMessageNumber());
    }

    /** The messages of an open folder with this mail id. */
    public static Message find(Folder folder, String mailId) throws MessagingException {
        // The Message-ID search is filtered below by an exact idOf match, so only a mail whose own
        // id equals mailId is answered.
        Message[] found = folder.search(new MessageIDTerm(mailId));
        // the server's search matches every Message-ID that contains the id
        for (Message m : found == null ? new Message[0] : found) {
            if (mailId.equals(idOf(folder, m))) {
                return m;
            }
        }
        // An all-digit id may be a UID that idOf produced for a mail without a Message-ID, so it
        // is looked up directly; getMessageByUID answers null when no such UID exists.
        if (folder instanceof UIDFolder && mailId != null && mailId.matches("\\d+")) {
            return ((UIDFolder) folder).getMessageByUID(Long.parseLong(mailId));
        }
        return null;
    }

    /**
     * Keeps the input length and order. An InternetAddress splits into address and personal name
     * (empty rather than null), any other Address becomes its string form, and a null list stays
     * null.
     */
    private static EmailContent.Address[] addresses(Address[] list) {
        if (list == null) {
            return null;
        }
        EmailContent.Address[] result = new EmailContent.Address[list.length];
        for (int i = 0; i < list.length; i++) {
            if (list[i] instanceof InternetAddress) {
                InternetAddress a = (InternetAddress) list[i];
                result[i] = new EmailContent.Address(a.getAddress(), a.getPersonal() == null ? "" : a.getPersonal());
            } else {
                result[i] = new EmailContent.Address(String.valueOf(list[i]));
            }
        }
        return result;
    }

    /** The recipients as a JSON list of users (address and name), as EmailContent reads them back. */
    private static String usersJson(Address[] list) {
        if (list == null) {
            return null;
        }
        List<com.nordevan.pellaro.database.dao.domain.User> users = new ArrayList<>();
        for (Address a : list) {
            com.nordevan.pellaro.database.dao.domain.User user = new com.nordevan.pellaro.database.dao.domain.User();
            // Unlike addresses, a missing personal name stays null here, and a non-Internet
            // address gets no name at all.
            if (a instanceof InternetAddress) {
                user.setEmail(((InternetAddress) a).getAddress());
                user.setUsername(((InternetAddress) a).getPersonal());
            } else {
                user.setEmail(String.valueOf(a));
            }
            users.add(user);
        }
        return com.nordevan.pellaro.utils.GsonHelper.getInstance().toJson(users);
    }

    /**
     * Maps IMAP system flags onto the app's bit field: SEEN goes through EmailFlagUtil.markRead,
     * while ANSWERED, FLAGGED and DRAFT are ORed in as EmailContent constants. Other flags, such
     * as DELETED or user keywords, leave no trace.
     */
    private static int flagsOf(Message m) throws MessagingException {
        Flags flags = m.getFlags();
        int flag = 0;
        if (flags.contains(Flags.Flag.SEEN)) {
            flag = EmailFlagUtil.markRead(flag);
        }
        if (flags.contains(Flags.Flag.ANSWERED)) {
            flag |= EmailContent.ANSWERED;
        }
        if (flags.contains(Flags.Flag.FLAGGED)) {
            flag |= EmailContent.FLAGGED;
        }
        if (flags.contains(Flags.Flag.DRAFT)) {
            flag |= EmailContent.DRAFT;
        }
        return flag;
    }

    /**
     * Holds the first text/html and the first text/plain part that walk meets outside attachments;
     * a null field means that kind has not been found yet.
     */
    private static class Body {
        String html;
        String text;
    }

    /**
     * Decodes RFC 2047 encoded words in attachment file names; a name that cannot be decoded is
     * kept as it came.
     */
    private static String decodeName(String name) {
        if (name == null) {
            return null;
        }
        try {
            return MimeUtility.decodeText(name);
        } catch (IOException e) {
            return name;
        }
    }

    /**
     * Tells whether an attachment already collected for this mail, regular or inline, was saved at
     * this path, so walk can pick another name for a later part with the same file name.
     */
    private static boolean used(EmailContent content, String path) {
        if (content.getAttachments() != null) {
            for (EmailContent.Attachment a : content.getAttachments()) {
                if (a != null && path.equals(a.getPath())) {
                    return true;
                }
            }
        }
        if (content.getInlineAttachmentsMap() != null) {
            for (EmailContent.Attachment a : content.getInlineAttachmentsMap().values()) {
                if (a != null && path.equals(a.getPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth first: a multipart part recurses into its children in order, so the first html and
     * plain bodies in document order win. Every other leaf, including a second text body, becomes
     * an attachment, except a message/rfc822 part without attachment disposition or file name.
     */
    private static void walk(Part part, Body body, EmailContent content, File saveDir)
            throws MessagingException, IOException {
        String disposition = part.getDisposition();
        String fileName = decodeName(part.getFileName());
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                walk(multipart.getBodyPart(i), body, content, saveDir);
            }
            return;
        }
        // A disposition of attachment or any file name makes the part an attachment, so a named
        // text part is never taken as the body.
        boolean attachment = Part.ATTACHMENT.equalsIgnoreCase(disposition) || !TextUtils.isEmpty(fileName);
        if (!attachment && part.isMimeType("text/html") && body.html == null) {
            body.html = String.valueOf(part.getContent());
            return;
        }
        if (!attachment && part.isMimeType("text/plain") && body.text == null) {
            body.text = String.valueOf(part.getContent());
            return;
        }
        if (part.isMimeType("message/rfc822") && !attachment) {
            return;
        }
        EmailContent.Attachment item = new EmailContent.Attachment();
        item.setFileName(TextUtils.isEmpty(fileName) ? "attachment" : fileName);
        // getSize answers -1 when the size is unknown, so it is clamped to 0; the size is not
        // exact, and when the part is saved the file's real length replaces it.
        item.setFileSize(Math.max(part.getSize(), 0));
        String cid = null;
        if (part instanceof MimeBodyPart) {
            cid = ((MimeBodyPart) part).getContentID();
            if (cid != null) {
                // A Content-ID arrives in angle brackets; they are stripped so it can be compared
                // with the bare id that cid: URLs use.
                cid = cid.replace("<", "").replace(">", "");
                item.setCid(cid);
            }
        }
        if (saveDir != null && part instanceof MimeBodyPart) {
            // The directory is created on demand, only when a part is actually saved.
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            // A slash would be read as a directory separator inside the file name, so it becomes
            // an underscore.
            String name = item.getFileName().replace('/', '_');
            File file = new File(saveDir, name);
            // Takes the first path not used by an attachment collected earlier in this walk,
            // trying name, then 1_name, 2_name and so on. Example: two parts named a.pdf are saved
            // as a.pdf and 1_a.pdf. A file left from an earlier read is not checked for and is
            // overwritten.
            for (int n = 1; used(content, file.getAbsolutePath()); n++) {
                file = new File(saveDir, n + "_" + name);
            }
            ((MimeBodyPart) part).saveFile(file);
            item.setPath(file.getAbsolutePath());
            item.setFileSize(file.length());
        }
        // Only a part marked inline that has a Content-ID goes to the inline map; an inline part
        // without one, or an attachment with a Content-ID, lands in the regular list.
        if (Part.INLINE.equalsIgnoreCase(disposition) && cid != null) {
            content.addInlineAttachment(item);
        } else {
            content.addAttachment(item);
        }
    }

    /**
     * A mail as EmailContent: headers, flags, the body (html when there is one) and its
     * attachments (saved into saveDir when given).
     */
    public static EmailContent read(Folder folder, Message m, String boxType, File saveDir)
            throws MessagingException, IOException {
        EmailContent content = new EmailContent();
        // mid is the id find resolves; the UID is kept separately when the folder has one.
        content.setMid(idOf(folder, m));
        if (folder instanceof UIDFolder) {
            content.setUid(String.valueOf(((UIDFolder) folder).getUID(m)));
        }
        content.setFolder(boxType);
        content.setFolder_path(folder.getFullName());
        content.setMessageNumber(m.getMessageNumber());
        // Only the first From address is kept; a mail without From leaves the sender unset.
        EmailContent.Address[] from = addresses(m.getFrom());
        if (from != null && from.length > 0) {
            content.setFromAddress(from[0]);
        }
        EmailContent.Address[] to = addresses(m.getRecipients(Message.RecipientType.TO));
        // To falls back to an empty array, while Cc and Bcc stay null when absent.
        content.setToAddress(to == null ? new EmailContent.Address[0] : to);
        content.setCcAddress(addresses(m.getRecipients(Message.RecipientType.CC)));
        content.setToAddressDisplayString(display(content.getToAddress()));
        content.setCcAddressDisplayString(display(content.getCcAddress()));
        content.setBccAddress(addresses(m.getRecipients(Message.RecipientType.BCC)));
        content.setSubject(m.getSubject() == null ? "" : m.getSubject());
        // With no Date header the received date stands in, and with neither the time is 0; the
        // received time in turn falls back to the send time.
        Date sent = m.getSentDate() != null ? m.getSentDate() : m.getReceivedDate();
        content.setSendTime(sent == null ? 0 : sent.getTime());
        content.setSendTimeFormat(com.nordevan.pellaro.utils.DateUtils.formatShowTime(content.getSendTime()));
        Date received = m.getReceivedDate();
        content.setReceivedTime(received == null ? content.getSendTime() : received.getTime());
        content.setSize(m.getSize());
        int flag = flagsOf(m);
        content.setFlag(flag);
        content.setUnread(!EmailFlagUtil.isRead(flag));
        Body body = new Body();
        // walk starts at the message itself, so a single-part mail is one leaf: a text/html or
        // text/plain message becomes the body, any other type an attachment.
        walk(m, body, content, saveDir);
        // html wins over plain text; with neither, as in a mail holding only a PDF, the content is
        // empty.
        content.setContent(body.html != null ? body.html : (body.text != null ? body.text : ""));
        return content;
    }

    /** The addresses as the detail page shows them ("name(address)", comma separated). */
    private static String display(EmailContent.Address[] addresses) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; addresses != null && i < addresses.length; i++) {
            if (addresses[i] != null) {
                text.append(text.length() > 0 ? ", " : "").append(addresses[i].getDisplay());
            }
        }
        return text.toString();
    }

    /**
     * Removes style blocks, replaces every remaining tag with a space, turns &nbsp; into a space,
     * squeezes whitespace and cuts to PREVIEW characters. Example: "<p>Hi&nbsp;<b>you</b></p>"
     * becomes "Hi you". A plain-text body only has its whitespace squeezed before the cut.
     */
    private static String plain(String html) {
        if (html == null) {
            return "";
        }
        String text = html.replaceAll("(?s)<style.*?</style>", "").replaceAll("<[^>]+>", " ")
                .replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
        return text.length() > PREVIEW ? text.substring(0, PREVIEW) : text;
    }

    /** The server marked the mail as junk (IMAP keyword $Junk / Junk, or X-Spam-Flag: YES). */
    private static boolean isSpam(Message m) throws MessagingException {
        Flags flags = m.getFlags();
        if (flags.contains("$Junk") || flags.contains("Junk")) {
            return true;
        }
        String[] spamFlag = m.getHeader("X-Spam-Flag");
        // Only the first X-Spam-Flag header counts; it is trimmed and compared without regard to
        // case.
        return spamFlag != null && spamFlag.length > 0 && "YES".equalsIgnoreCase(spamFlag[0].trim());
    }

    /** The local row of a mail (content = a plain-text preview). */
    public static EmailInfo toEmailInfo(EmailContent content, Message m, String boxType) throws MessagingException {
        EmailInfo info = content.buildEmailInfo();
        info.setBox_type(boxType);
        info.setContent(plain(content.getContent()));
        EmailContent.Address from = content.getFromAddress();
        info.setSender(from == null ? "" : from.getAddress());
        // A sender without a personal name shows its address instead.
        info.setSender_name(from == null ? "" : (TextUtils.isEmpty(from.getPersonal()) ? from.getAddress() : from.getPersonal()));
        // Recipients are read from the Message again, not from content.
        info.setReceivers(usersJson(m.getRecipients(Message.RecipientType.TO)));
        info.setReceiverCCs(usersJson(m.getRecipients(Message.RecipientType.CC)));
        // A custom box type already on the row is kept; otherwise the server's junk marks decide
        // between spam and normal.
        if (TextUtils.isEmpty(info.getCustom_box_type())) {
            info.setCustom_box_type(isSpam(m) ? "spam" : "normal");
        }
        return info;
    }

    /** The server folder of a box type ("Spam" is the inbox, the outbox has none). */
    public static String folderOf(String boxType) {
        // An empty box type also maps to INBOX; any other name, for example "Sent", is used as the
        // server folder name as it stands.
        if (TextUtils.isEmpty(boxType) || "Spam".equals(boxType)) {
            return "INBOX";
        }
        return boxType;
    }

    /** A mail's sent date (its received date when it has none), as read keeps it. */
    private static long sentTime(Message m) {
        try {
            Date sent = m.getSentDate() != null ? m.getSentDate() : m.getReceivedDate();
            return sent == null ? 0 : sent.getTime();
        } catch (MessagingException e) {
            return 0;
        }
    }

    /**
     * Fetches the newest mails of a box received after after and sent up to before (at most count), keeps
     * them as local rows and answers them, newest first (by arrival, by sent date when after is 0); a next
     * page's before is the last listed mail's sent time.
     */
    public static List<EmailInfo> fetch(MailAccount account, String boxType, long after, long before, int count)
            throws MessagingException, IOException {
        List<EmailInfo> result = new ArrayList<>();
        // The outbox answers an empty list without opening a connection.
        if ("outbox".equals(boxType)) {
            return result;
        }
        // Captured before the network work so the loop can notice when another user has logged in
        // meanwhile.
        String user = SessionConfig.getUserCode();
        Store store = MailSender.openStore(account);
        try {
            Folder folder = store.getFolder(folderOf(boxType));
            if (!folder.exists()) {
                return result;
            }
            // Read-only, so reading bodies does not mark mails as seen on the server, and
            // close(false) expunges nothing.
            folder.open(Folder.READ_ONLY);
            try {
                EmailDao dao = DatabaseManager.getDao(EmailDao.class);
                Message[] messages = folder.getMessages();
                // With after > 0 the folder's own order is kept, which lets the loop stop at the
                // first mail older than the window. ENVELOPE is fetched for all messages in one
                // request so the comparator's date calls need no round trip each.
                if (after <= 0) {
                    // a page goes by the sent date, as the list does; the box keeps the arrival order
                    FetchProfile profile = new FetchProfile();
                    profile.add(FetchProfile.Item.ENVELOPE);
                    folder.fetch(messages, profile);
                    Arrays.sort(messages, new Comparator<Message>() {
                        @Override
                        public int compare(Message a, Message b) {
                            return Long.compare(sentTime(a), sentTime(b));
                        }
                    });
                }
                // Walks from the end, newest first, and stops once count rows are collected;
                // skipped mails do not count, and a count of 0 or less returns nothing.
                for (int i = messages.length - 1; i >= 0 && result.size() < count; i--) {
                    Message m = messages[i];
                    // No saveDir, so attachments are listed but not saved; each mail looked at has
                    // its body read before the checks below may skip it.
                    EmailContent content = read(folder, m, boxType, null);
                    // the received date bounds the window after; before is a listed mail's sent
                    // date (all its row keeps), and a mail of that date is new unless kept already
                    long time = content.getReceivedTime();
                    // Mails sent after before belong to earlier pages and are passed over, not a
                    // stop. Example: with before = 5000, a mail sent at 6000 is skipped, one at
                    // 5000 is checked against the kept rows, one at 4000 is taken.
                    if (before > 0 && content.getSendTime() > before) {
                        continue;
                    }
                    // the server's dates are whole seconds: a mail of the last fetch's own second
                    // is new unless it is kept already
                    if (after > 0 && time < after / 1000 * 1000) {
                        break;
                    }
                    // the rows go to the database of the user who asked, none to the next one logged in
                    if (!user.equals(SessionConfig.getUserCode())) {
                        // Rows already saved in this call stay saved and are returned.
                        break;
                    }
                    EmailInfo info = toEmailInfo(content, m, boxType);
                    EmailInfo old = dao.query(info.getMail_id());
                    // && binds tighter than ||, so a kept mail is skipped when it was received at
                    // or before after, or sent exactly at before. Example: with after = 12345, a
                    // kept mail received at 12000 is skipped while an unkept one is saved. A kept
                    // mail outside both cases is saved again, refreshing its flags and preview.
                    if (old != null && (after > 0 && time <= after || before > 0 && content.getSendTime() == before)) {
                        continue;
                    }
                    // A non-empty stored custom box type replaces the one toEmailInfo derived, so
                    // a local classification survives refetches.
                    if (old != null && !TextUtils.isEmpty(old.getCustom_box_type())) {
                        info.setCustom_box_type(old.getCustom_box_type());
                    }
                    dao.save(info);
                    result.add(info);
                }
            } finally {
                folder.close(false);
            }
        } finally {
            // The store is closed even when closing the folder throws, and a failure here is
            // ignored so it neither masks the result nor replaces an earlier exception.
            try {
                store.close();
            } catch (MessagingException ignored) {
            }
        }
        return result;
    }

    /** Where the attachments of a mail are saved. */
    public static File attachmentDir(String mailId) {
        // getExternalCacheDir answers null when shared storage is unavailable; the internal cache
        // is used then.
        File base = com.nordevan.pellaro.VanishApplication.getAppContext().getExternalCacheDir();
        if (base == null) {
            base = com.nordevan.pellaro.VanishApplication.getAppContext().getCacheDir();
        }
        // One subdirectory per mail, named from the id's hash; a null id counts as the empty
        // string. Nothing is created here, walk does that when it saves a part.
        return new File(new File(base, "email_attachments"), String.valueOf(Math.abs((mailId == null ? "" : mailId).hashCode())));
    }

    /** The server folder that holds a kept mail. */
    public static String folderOfMail(String mailId, String boxType) {
        EmailInfo info = DatabaseManager.getDao(EmailDao.class).query(mailId);
        // A stored folder path is preferred; otherwise the box type is mapped as folderOf does, so
        // a null box type means INBOX.
        if (info != null && !TextUtils.isEmpty(info.getFolder_path())) {
            return info.getFolder_path();
        }
        return folderOf(boxType);
    }

    /**
     * Opens a mail on the server and answers it with its body and attachments (saved locally when
     * saveAttachments); null when the server no longer has it.
     */
    public static EmailContent readMail(MailAccount account, String mailId, String boxType, boolean saveAttachments)
            throws MessagingException, IOException {
        Store store = MailSender.openStore(account);
        try {
            Folder folder = store.getFolder(folderOfMail(mailId, boxType));
            // A missing folder and a missing message both answer null rather than throwing.
            if (!folder.exists()) {
                return null;
            }
            folder.open(Folder.READ_ONLY);
            try {
                Message m = find(folder, mailId);
                if (m == null) {
                    return null;
                }
                // Every read of the same mail saves into the same directory.
                return read(folder, m, boxType, saveAttachments ? attachmentDir(mailId) : null);
            } finally {
                // The folder is closed only after read has finished, including saving files, since
                // part contents are loaded from the open folder.
                folder.close(false);
            }
        } finally {
            try {
                store.close();
            } catch (MessagingException ignored) {
            }
        }
    }

    /** Sets or clears the SEEN flag of a mail on the server, and in its local row. */
    public static void setSeen(MailAccount account, String mailId, String boxType, boolean seen) throws MessagingException {
        Store store = MailSender.openStore(account);
        try {
            Folder folder = store.getFolder(folderOfMail(mailId, boxType));
            // Changing flags needs READ_WRITE; close(false) still expunges nothing.
            folder.open(Folder.READ_WRITE);
            try {
                Message m = find(folder, mailId);
                // A mail the server no longer has is left alone, yet the local row below is still
                // updated.
                if (m != null) {
                    m.setFlag(Flags.Flag.SEEN, seen);
                }
            } finally {
                folder.close(false);
            }
        } finally {
            try {
                store.close();
            } catch (MessagingException ignored) {
            }
        }
        // Reached only after the server steps succeed: a MessagingException from them propagates
        // first and leaves the row unchanged.
        EmailDao dao = DatabaseManager.getDao(EmailDao.class);
        EmailInfo info = dao.query(mailId);
        if (info != null) {
            // Setting goes through markRead, clearing removes only the FLAG_SEEN bit; the other
            // bits are kept.
            info.setFlag(seen ? EmailFlagUtil.markRead(info.getFlag()) : info.getFlag() & ~EmailFlagUtil.FLAG_SEEN);
            dao.save(info);
        }
    }

    /**
     * Saves the asked attachments of a mail (matched by content id, else by file name, the one at the
     * asked list position first) and answers those saved, under the same keys, with their local path set.
     */
    public static java.util.Map<Integer, EmailContent.Attachment> downloadAttachments(MailAccount account, String mailId,
            java.util.Map<Integer, EmailContent.Attachment> wanted) throws MessagingException, IOException {
        java.util.Map<Integer, EmailContent.Attachment> done = new java.util.HashMap<>();
        // The whole mail is read again with saving on, so all of its attachments are saved, not
        // only the wanted ones; the null box type makes folderOfMail use INBOX when no row is
        // kept.
        EmailContent content = readMail(account, mailId, null, true);
        // A mail the server no longer has, or a null request, answers an empty map.
        if (content == null || wanted == null) {
            return done;
        }
        // Regular attachments come first, in walk's order, then the inline ones, so the index of a
        // regular attachment here equals its list position.
        List<EmailContent.Attachment> saved = new ArrayList<>();
        if (content.getAttachments() != null) {
            saved.addAll(content.getAttachments());
        }
        if (content.getInlineAttachmentsMap() != null) {
            saved.addAll(content.getInlineAttachmentsMap().values());
        }
        for (java.util.Map.Entry<Integer, EmailContent.Attachment> entry : wanted.entrySet()) {
            EmailContent.Attachment want = entry.getValue();
            if (want == null) {
                continue;
            }
            // Example: wanted {2: a.pdf} with attachments [a.pdf, b.txt, a.pdf] tries index 2
            // first, so the second a.pdf is taken rather than the first.
            List<EmailContent.Attachment> order = new ArrayList<>(saved);
            if (entry.getKey() != null && entry.getKey() >= 0 && content.getAttachments() != null
                    && entry.getKey() < content.getAttachments().size()) {
                // keyed by list position (the detail page): of attachments named alike, the one there is tried first
                order.add(0, saved.get(entry.getKey()));
            }
            for (EmailContent.Attachment have : order) {
                // A wanted entry with a cid matches only by cid, one without a cid only by exact
                // file name, and only attachments that were saved with a path qualify.
                boolean sameCid = !TextUtils.isEmpty(want.getCid()) && want.getCid().equals(have.getCid());
                boolean sameName = TextUtils.isEmpty(want.getCid()) && TextUtils.equals(want.getFileName(), have.getFileName());
                if ((sameCid || sameName) && !TextUtils.isEmpty(have.getPath())) {
                    // The caller's Attachment is updated in place and returned under its own key;
                    // entries with no match are absent from the map.
                    want.setPath(have.getPath());
                    want.setFileSize(have.getFileSize());
                    done.put(entry.getKey(), want);
                    break;
                }
            }
        }
        return done;
    }
}
