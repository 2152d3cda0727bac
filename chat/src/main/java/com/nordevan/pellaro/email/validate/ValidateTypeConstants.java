package com.nordevan.pellaro.email.validate;

/**
 * What a mailbox validation was for.
 */
public class ValidateTypeConstants {
    /** A new mailbox was added. */
    public static final int TYPE_ADD = 0;
    /** A kept mailbox was checked again (e.g. after its password changed). */
    public static final int TYPE_AUTHORIZE = 1;
}
