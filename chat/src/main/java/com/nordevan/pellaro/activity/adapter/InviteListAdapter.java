/*
 * Shows friend, company, department and group requests as ListRow rows, each with a title, the
 * request reason and an avatar. Rows still waiting get accept and refuse buttons that pass the
 * request to an OnInviteActionListener; every other state shows one label saying whether it was
 * accepted or refused. The adapter works on the caller's list itself, so changes made to that list
 * by either side appear after the next refresh, and remove both edits the list and refreshes it.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.Invite;
import com.nordevan.pellaro.fragment.adapter.ListRow;

import java.util.List;

/**
 * The requests list (friend, company, department, group): who asks and why, with accept / decline for a new one and
 * its outcome otherwise. Item ids are indexes into the list.
 */
public class InviteListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Invite> invites;
    private OnInviteActionListener listener;

    public InviteListAdapter(Context context, List<Invite> invites) {
        this.context = context;
        this.invites = invites;
    }

    public void setOnInviteActionListener(OnInviteActionListener listener) {
        this.listener = listener;
    }

    /** Drops the request (same request id) from the list. */
    public void remove(Invite invite) {
        // A null list or null argument leaves everything unchanged and skips the refresh.
        if (invites == null || invite == null) {
            return;
        }
        // Walking backwards keeps the indexes of unvisited items valid while removing. Matching
        // the same object or an equal non-null request id removes every copy, so two entries
        // carrying the same id both go.
        for (int i = invites.size() - 1; i >= 0; i--) {
            Invite item = invites.get(i);
            if (item == invite || (item.getRequest_id() != null && item.getRequest_id().equals(invite.getRequest_id()))) {
                invites.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return invites == null ? 0 : invites.size();
    }

    @Override
    public Invite getItem(int position) {
        return invites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static String titleOf(Invite invite) {
        String name = invite.getInviteeName();
        // Only join-group applications that have a group name get it appended, giving the invitee
        // name, an arrow, then the group name.
        if (invite.getInviteeType() == Invite.INVITEE_TYPE_APPLY_JOIN_GROUP && !TextUtils.isEmpty(invite.getGroup_name())) {
            name = name + " → " + invite.getGroup_name();
        }
        return name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Invite invite = invites.get(position);
        ListRow row = ListRow.of(context, convertView);
        // Rows may be recycled, so the header and checkbox are reset on every bind.
        row.header(null).check(false, false);
        row.text(titleOf(invite), invite.getInviteReason()).avatar(invite.getInviteeCode(), invite.getAvatar(), invite.getInviteeName());
        if (invite.getState() == Invite.INVITE_STATE_WAIT) {
            row.action(context.getString(R.string.accept)).action2(context.getString(R.string.refuse));
            // Listeners are set again on each bind and capture this row's invite, so a recycled
            // row never acts on an earlier request. Without a listener the taps do nothing.
            row.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAccept(invite);
                    }
                }
            });
            row.action2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onIgnore(invite);
                    }
                }
            });
        } else {
            // Every state other than waiting and through is shown as refused.
            row.action(context.getString(invite.getState() == Invite.INVITE_STATE_THROUGH ? R.string.has_accept : R.string.has_refused));
        }
        return row.view();
    }

    public interface OnInviteActionListener {
        void onAccept(Invite invite);

        void onIgnore(Invite invite);
    }
}
