/*
 * Defines one bit per group action in an operate-auth mask and tests masks against these bits.
 */
package com.nordevan.pellaro.config;

/**
 * Bits of a group's operate-auth mask; a set bit disables the matching action.
 */
public class OperateAuthFlags {

    public static final int ADD_MEMBER = 1;
    public static final int REMOVE_MEMBER = 1 << 1;
    public static final int INVITE_LINK = 1 << 2;
    public static final int CHANGE_AVATAR = 1 << 3;
    public static final int CHANGE_NAME = 1 << 4;
    public static final int QR_CODE = 1 << 5;
    public static final int LEAVE = 1 << 6;
    public static final int DISMISS = 1 << 7;
    public static final int CATEGORY = 1 << 8;
    public static final int MEMBER_APPROVAL = 1 << 9;
    public static final int EDIT_ADMIN = 1 << 10;
    public static final int TRANSFER_OWNER = 1 << 11;

    /**
     * A non-zero AND means the bit is set. For example, mask 5 holds ADD_MEMBER (1) and
     * INVITE_LINK (4), so hasFlag(5, REMOVE_MEMBER) is false.
     */
    public static boolean hasFlag(int mask, int flag) {
        return (mask & flag) != 0;
    }
}
