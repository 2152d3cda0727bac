/*
 * Returns the current mail account from EmailManager.getCurrentAccount(false), or null without
 * calling it when EmailManager.hasMailAccount reports no account.
 */
package com.nordevan.pellaro.email.utils;

import android.content.Context;

import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.model.MailAccount;

/**
 * 邮箱账号查询.
 */
public class EmailAccountUtils {

    private EmailAccountUtils() {
    }

    /**
     * 当前绑定的邮箱账号，没有时为null.
     */
    public static MailAccount getMailAccount(Context context) {
        if (!EmailManager.hasMailAccount()) {
            return null;
        }
        return EmailManager.getCurrentAccount(false);
    }
}
