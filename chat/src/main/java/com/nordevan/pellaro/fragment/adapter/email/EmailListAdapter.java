/*
 * Sets the row name and the open action for the mail list: sent and outbox mails name their
 * receivers, and a tap launches the detail screen with the mail's own box or, if it has none, the
 * adapter's box. The getData family serves the search page and replaces the list without sorting.
 */
package com.nordevan.pellaro.fragment.adapter.email;

import android.content.Context;
import android.text.TextUtils;

import com.nordevan.pellaro.activity.email.EmailDetailActivity;
import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;

import java.util.List;

/**
 * The mails of a box (inbox, sent, outbox, spam, other folders, search results).
 */
public class EmailListAdapter extends BaseEmailListAdapter {

    public EmailListAdapter(Context context, String boxType) {
        super(context, boxType);
    }

    @Override
    protected String nameOf(EmailInfoPojo email) {
        if (("Sent".equals(email.getBox_type()) || "outbox".equals(email.getBox_type()))
                && !TextUtils.isEmpty(email.getReceiver_names())) {
            return email.getReceiver_names();
        }
        return super.nameOf(email);
    }

    @Override
    protected void openEmail(EmailInfoPojo email, int position) {
        String box = TextUtils.isEmpty(email.getBox_type()) ? boxType : email.getBox_type();
        // A mail with no custom box opens as normal.
        String custom = TextUtils.isEmpty(email.getCustom_box_type()) ? "normal" : email.getCustom_box_type();
        EmailDetailActivity.launchWithCustomBox(context, email.getMail_id(), box, custom,
                email.getLocal_path(), email.getFlag());
    }

    // ---- the search page names these

    public List<EmailInfoPojo> getData() {
        return getEmails();
    }

    public void setData(List<EmailInfoPojo> list) {
        // Clears the selection map as well, and leaves notifying the view to the caller.
        clearEmails();
        addEmails(list);
    }

    public void addData(List<EmailInfoPojo> list) {
        addEmails(list);
    }

    public void clearData() {
        clearEmails();
    }
}
