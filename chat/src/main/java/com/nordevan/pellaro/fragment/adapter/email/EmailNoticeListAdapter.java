package com.nordevan.pellaro.fragment.adapter.email;

import android.content.Context;

import com.nordevan.pellaro.activity.email.EmailDetailActivity;
import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;

/**
 * The mails of the new-mail notice list; a tap opens the mail in its box.
 */
public class EmailNoticeListAdapter extends BaseEmailListAdapter {

    public EmailNoticeListAdapter(Context context, String boxType) {
        super(context, boxType);
    }

    @Override
    protected void openEmail(EmailInfoPojo email, int position) {
        EmailDetailActivity.launchWithBoxType(context, email.getMail_id(),
                email.getBox_type() == null ? boxType : email.getBox_type(), email.getLocal_path(), email.getFlag());
    }
}
