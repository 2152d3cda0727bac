package com.nordevan.email;

/**
 * Mail server settings constants.
 */
public class MailConfig {

    /** How a mail server connection is secured. */
    public static class SslMode {
        public static final int NONE = 0;
        public static final int SSL = 1;
        public static final int STARTTLS = 2;
        /** New mailboxes use SSL (IMAP 993 / SMTP 465). */
        public static final int DEFAULT_SSL = SSL;
    }
}
