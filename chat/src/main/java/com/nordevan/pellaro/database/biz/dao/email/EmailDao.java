package com.nordevan.pellaro.database.biz.dao.email;

import android.content.ContentValues;

import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.dao.domain.email.EmailFolderInfo;
import com.nordevan.pellaro.database.dao.domain.email.EmailInfo;
import com.nordevan.pellaro.email.model.MailAccount;

import java.util.List;

/**
 * Locally kept mails (table EmailInfo, by mail_id) and the mailbox folders (EmailFolderInfo).
 */
public class EmailDao {

    public void save(EmailInfo info) {
        if (info == null) {
            return;
        }
        // one transaction: two fetches keeping the same mail at once leave one row of it
        DatabaseManager.getDatabase().beginTransaction();
        try {
            DatabaseManager.delete(EmailInfo.class, "mail_id = ?", new String[]{info.getMail_id() == null ? "" : info.getMail_id()});
            DatabaseManager.insertOrReplace(info);
            DatabaseManager.getDatabase().setTransactionSuccessful();
        } finally {
            DatabaseManager.getDatabase().endTransaction();
        }
    }

    public EmailInfo query(String mailId) {
        return DatabaseManager.queryFirst(EmailInfo.class, "mail_id = ?", new String[]{mailId == null ? "" : mailId}, null);
    }

    /** The mails of a box (box_type), newest first. */
    public List<EmailInfo> queryByBox(String boxType) {
        return DatabaseManager.query(EmailInfo.class, "box_type = ?", new String[]{boxType == null ? "" : boxType}, "send_time DESC", null);
    }

    /** Moves a mail of the account into a custom box ("normal", "star"…). */
    public void updateCustomBoxType(MailAccount account, String mailId, String customBoxType) {
        ContentValues cv = new ContentValues();
        cv.put("custom_box_type", customBoxType);
        DatabaseManager.update(EmailInfo.class, cv, "mail_id = ?", new String[]{mailId == null ? "" : mailId});
    }

    public void delete(String mailId) {
        DatabaseManager.delete(EmailInfo.class, "mail_id = ?", new String[]{mailId == null ? "" : mailId});
    }

    public List<EmailFolderInfo> queryFolders(String email) {
        return DatabaseManager.query(EmailFolderInfo.class, "email = ?", new String[]{email == null ? "" : email}, null, null);
    }

    public void saveFolder(EmailFolderInfo folder) {
        DatabaseManager.insertOrReplace(folder);
    }
}
