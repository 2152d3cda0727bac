package com.nordevan.email.util;

/**
 * The flag bits kept with a local mail (EmailInfo.flag); the IMAP flags as in EmailContent (SEEN = 0x20).
 */
public class EmailFlagUtil {

    public static final int FLAG_SEEN = 0x20;

    public static boolean isRead(int flag) {
        return (flag & FLAG_SEEN) != 0;
    }

    public static int markRead(int flag) {
        return flag | FLAG_SEEN;
    }

    public static int addSeenFlag(int flag) {
        return markRead(flag);
    }
}
