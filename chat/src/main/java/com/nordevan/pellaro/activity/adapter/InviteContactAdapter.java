package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.widget.ListView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.model.PhoneContact;

/**
 * The phone book of the team-invite screens: an entry with an account is invited into the team, others to install.
 */
public class InviteContactAdapter extends BasePhoneContactAdapter {

    public InviteContactAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    protected String actionText(PhoneContact.Relation relation) {
        if (relation != null && relation.getType() == PhoneContact.RE_INVITE) {
            return context.getString(R.string.invite_again);
        }
        return context.getString(R.string.invite);
    }
}
