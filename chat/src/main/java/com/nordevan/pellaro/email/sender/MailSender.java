/*
 * Sends mail for a MailAccount with JavaMail and checks its login. openStore opens an IMAP or
 * IMAPS store, and smtpSession with connectTransport sets up SMTP or SMTPS; each takes protocol
 * and default port from the account's SSL mode and logs in through port and loginName. send runs
 * smtpSession, then build, which turns a MailSenderMessage into a MIME tree on that same session.
 * It then delivers the message and closes the transport before appendToSent opens a second IMAP
 * connection to store a read copy. validate opens and closes both connections to test the
 * credentials without sending.
 */
package com.nordevan.pellaro.email.sender;

import android.text.TextUtils;

import com.nordevan.email.MailConfig;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.email.model.EmailContent;
import com.nordevan.pellaro.email.model.MailAccount;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Talks to the mail server of a MailAccount: IMAP for the store, SMTP for sending (JavaMail).
 */
public class MailSender {

    /**
     * Milliseconds, used as both the connect timeout and the read timeout in every IMAP and SMTP
     * property set below.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Parses a configured port after trimming it; a null, empty or non-numeric value yields def
     * instead of failing, so " 587 " gives 587 and "abc" gives the protocol default.
     */
    private static int port(String value, int def) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value.trim());
            }
        } catch (NumberFormatException ignored) {
        }
        return def;
    }

    /**
     * With short-name login the user name is cut at the first '@', so name@host becomes name;
     * otherwise the stored user name is used as is, null included.
     */
    private static String loginName(MailAccount account) {
        String user = account.getUserName();
        if (account.isAuthWithShortName() && user != null && user.contains("@")) {
            user = user.substring(0, user.indexOf('@'));
        }
        return user;
    }

    /** Opens the IMAP store of the account (IMAPS on 993 by default). */
    public static Store openStore(MailAccount account) throws MessagingException {
        // Only SslMode.SSL selects the implicit-TLS imaps provider with default port 993; any
        // other mode uses plain imap on 143, and STARTTLS mode then adds the upgrade.
        int ssl = account.getFetcherServerSSL();
        String protocol = ssl == MailConfig.SslMode.SSL ? "imaps" : "imap";
        Properties props = new Properties();
        props.put("mail.store.protocol", protocol);
        props.put("mail." + protocol + ".connectiontimeout", String.valueOf(TIMEOUT));
        props.put("mail." + protocol + ".timeout", String.valueOf(TIMEOUT));
        if (ssl == MailConfig.SslMode.STARTTLS) {
            // The fixed mail.imap prefix matches here because STARTTLS mode never uses imaps;
            // requiring the upgrade makes the connect fail if the server does not offer it.
            props.put("mail.imap.starttls.enable", "true");
            props.put("mail.imap.starttls.required", "true");
        }
        Session session = Session.getInstance(props);
        Store store = session.getStore(protocol);
        store.connect(account.getFetcherServerHost(),
                port(account.getFetcherServerPort(), ssl == MailConfig.SslMode.SSL ? 993 : 143),
                loginName(account), account.getPassword());
        return store;
    }

    private static Session smtpSession(MailAccount account) {
        int ssl = account.getSenderServerSSL();
        String protocol = ssl == MailConfig.SslMode.SSL ? "smtps" : "smtp";
        Properties props = new Properties();
        props.put("mail.transport.protocol", protocol);
        props.put("mail." + protocol + ".host", account.getSenderServerHost());
        // Default 465 for SMTPS and 25 otherwise, so an empty port in STARTTLS mode gives 25.
        props.put("mail." + protocol + ".port",
                String.valueOf(port(account.getSenderServerPort(), ssl == MailConfig.SslMode.SSL ? 465 : 25)));
        props.put("mail." + protocol + ".auth", "true");
        props.put("mail." + protocol + ".connectiontimeout", String.valueOf(TIMEOUT));
        props.put("mail." + protocol + ".timeout", String.valueOf(TIMEOUT));
        if (ssl == MailConfig.SslMode.STARTTLS) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
        }
        return Session.getInstance(props);
    }

    /**
     * Recomputes host, port and protocol from the account instead of reading the session
     * properties, so these rules must stay identical to smtpSession's.
     */
    private static Transport connectTransport(MailAccount account, Session session) throws MessagingException {
        int ssl = account.getSenderServerSSL();
        Transport transport = session.getTransport(ssl == MailConfig.SslMode.SSL ? "smtps" : "smtp");
        transport.connect(account.getSenderServerHost(),
                port(account.getSenderServerPort(), ssl == MailConfig.SslMode.SSL ? 465 : 25),
                loginName(account), account.getPassword());
        return transport;
    }

    /** Validates an account: the IMAP store and the SMTP transport must both accept the login. */
    public static void validate(MailAccount account) throws MessagingException {
        // IMAP is tried first, so a bad IMAP login throws before SMTP is contacted; a failure
        // while closing is ignored because only the successful login matters.
        Store store = openStore(account);
        try {
            store.close();
        } catch (MessagingException ignored) {
        }
        Transport transport = connectTransport(account, smtpSession(account));
        transport.close();
    }

    /**
     * Skips null users and users without an email, and a null list gives an empty array; a
     * malformed email makes InternetAddress throw, which aborts the whole build.
     */
    private static Address[] addresses(List<User> users) throws MessagingException {
        List<Address> list = new ArrayList<>();
        if (users != null) {
            for (User user : users) {
                if (user == null || TextUtils.isEmpty(user.getEmail())) {
                    continue;
                }
                InternetAddress address = new InternetAddress(user.getEmail().trim());
                try {
                    // The username becomes the display name only when it is non-empty and not just
                    // the email repeated; if UTF-8 encoding fails, the bare address is kept.
                    if (!TextUtils.isEmpty(user.getUsername()) && !user.getUsername().equals(user.getEmail())) {
                        address.setPersonal(user.getUsername(), "UTF-8");
                    }
                } catch (UnsupportedEncodingException ignored) {
                }
                list.add(address);
            }
        }
        return list.toArray(new Address[0]);
    }

    /** Builds the MIME message of a mail. */
    public static MimeMessage build(MailAccount account, MailSenderMessage message, Session session)
            throws MessagingException {
        MimeMessage mime = new MimeMessage(session);
        // The From address falls back to the account user name when fromAccount is empty; a
        // non-empty sender name becomes its UTF-8 display name.
        String from = !TextUtils.isEmpty(message.getFromAccount()) ? message.getFromAccount() : account.getUserName();
        InternetAddress fromAddress = new InternetAddress(from);
        try {
            if (!TextUtils.isEmpty(message.getSenderName())) {
                fromAddress.setPersonal(message.getSenderName(), "UTF-8");
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        mime.setFrom(fromAddress);
        mime.setRecipients(Message.RecipientType.TO, addresses(message.getToUsers()));
        mime.setRecipients(Message.RecipientType.CC, addresses(message.getCcUsers()));
        mime.setRecipients(Message.RecipientType.BCC, addresses(message.getBccUsers()));
        mime.setSubject(message.getSubject() == null ? "" : message.getSubject(), "UTF-8");
        mime.setSentDate(new Date());
        // HTML wins over plain text; with neither set the body is an empty string, and the content
        // type below follows the same htmlContent test.
        String body = !TextUtils.isEmpty(message.getHtmlContent()) ? message.getHtmlContent()
                : (message.getContent() == null ? "" : message.getContent());

        // With inline attachments, the text and inline parts go into a multipart/related that
        // becomes the first part of the mixed multipart, so one inline image and two files give
        // mixed[related[text, image], file, file]; without them the text sits directly in mixed.
        MimeMultipart multipart = new MimeMultipart("mixed");
        Map<String, EmailContent.Attachment> inline = message.getInlineAttachments();
        MimeMultipart related = inline == null || inline.isEmpty() ? multipart : new MimeMultipart("related");
        MimeBodyPart text = new MimeBodyPart();
        text.setContent(body, (TextUtils.isEmpty(message.getHtmlContent()) ? "text/plain" : "text/html")
                + "; charset=UTF-8");
        related.addBodyPart(text);
        if (inline != null) {
            for (EmailContent.Attachment attachment : inline.values()) {
                MimeBodyPart part = filePart(attachment);
                if (part != null) {
                    part.setDisposition(MimeBodyPart.INLINE);
                    if (!TextUtils.isEmpty(attachment.getCid())) {
                        // Angle brackets form the Content-ID header value, so an HTML body can
                        // reference the part as cid: followed by the bare id.
                        part.setContentID("<" + attachment.getCid() + ">");
                    }
                    related.addBodyPart(part);
                }
            }
        }
        if (related != multipart) {
            MimeBodyPart relatedPart = new MimeBodyPart();
            relatedPart.setContent(related);
            multipart.addBodyPart(relatedPart);
        }
        if (message.getAttachments() != null) {
            for (EmailContent.Attachment attachment : message.getAttachments()) {
                MimeBodyPart part = filePart(attachment);
                if (part != null) {
                    part.setDisposition(MimeBodyPart.ATTACHMENT);
                    multipart.addBodyPart(part);
                }
            }
        }
        mime.setContent(multipart);
        mime.saveChanges();
        return mime;
    }

    /**
     * Returns null when the attachment is null, has no path, or its path is not a regular file,
     * and build then leaves it out. The name defaults to the file's own name and is RFC 2047
     * encoded so that non-ASCII names fit the header.
     */
    private static MimeBodyPart filePart(EmailContent.Attachment attachment) throws MessagingException {
        if (attachment == null || TextUtils.isEmpty(attachment.getPath()) || !new File(attachment.getPath()).isFile()) {
            return null;
        }
        MimeBodyPart part = new MimeBodyPart();
        File file = new File(attachment.getPath());
        part.setDataHandler(new DataHandler(new FileDataSource(file)));
        String name = TextUtils.isEmpty(attachment.getFileName()) ? file.getName() : attachment.getFileName();
        try {
            part.setFileName(javax.mail.internet.MimeUtility.encodeText(name, "UTF-8", null));
        } catch (UnsupportedEncodingException e) {
            part.setFileName(name);
        }
        return part;
    }

    /**
     * Sends a mail over SMTP and appends the sent copy to the account's Sent folder.
     * Refuses a mail without any recipient.
     */
    public static MimeMessage send(MailAccount account, MailSenderMessage message) throws MessagingException {
        Session session = smtpSession(account);
        MimeMessage mime = build(account, message, session);
        Address[] all = mime.getAllRecipients();
        // Users filtered out in addresses count as absent, so a mail in which no user has an email
        // fails here before any connection is made.
        if (all == null || all.length == 0) {
            throw new MessagingException("no recipient");
        }
        Transport transport = connectTransport(account, session);
        try {
            transport.sendMessage(mime, all);
        } finally {
            transport.close();
        }
        // Reached only after a successful send; errors in appendToSent are logged, not thrown, so
        // the sent message is still returned.
        appendToSent(account, mime);
        return mime;
    }

    /** Keeps the sent copy in the Sent folder of the server (made when missing). */
    private static void appendToSent(MailAccount account, MimeMessage mime) {
        // Uses a second IMAP login; the folder is looked up by the literal name Sent and created
        // when absent, and the copy is flagged SEEN so it shows as read.
        Store store = null;
        try {
            store = openStore(account);
            Folder sent = store.getFolder("Sent");
            if (!sent.exists()) {
                sent.create(Folder.HOLDS_MESSAGES);
            }
            mime.setFlag(javax.mail.Flags.Flag.SEEN, true);
            sent.appendMessages(new Message[]{mime});
        } catch (MessagingException e) {
            com.nordevan.pellaro.utils.LogUtils.e("MailSender", "append to Sent: " + e);
        } finally {
            if (store != null) {
                try {
                    store.close();
                } catch (MessagingException ignored) {
                }
            }
        }
    }
}
