/*
 * Shows the caller's list of meetings as rows with a name, a member line and a leave button that
 * is visible only when the meeting's isOncall flag is set. Taps on the button go to the listener
 * as onLeaveClick, and taps on the row go to it as onItemClick. The list is held by reference, and
 * updateConference writes into it directly, replacing the entry with the same chatroom id and
 * redrawing.
 */
package com.nordevan.pellaro.activity.adapter.conference;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.biz.pojo.ConferencePojo;

import java.util.List;

/**
 * Rows of the running group meetings: the group's name, who takes part, and a leave button for
 * the meeting this user is in. A tap on a row opens the meeting.
 */
public class ConferenceAdapter extends BaseAdapter {

    public interface ConferenceAdapterListener {
        void onLeaveClick(int position, ConferencePojo conferencePojo);

        void onItemClick(ConferencePojo conferencePojo);
    }

    private final Context context;
    private final ListView listView;
    private final List<ConferencePojo> conferences;
    private ConferenceAdapterListener listener;

    public ConferenceAdapter(Context context, ListView listView, List<ConferencePojo> conferences) {
        this.context = context;
        this.listView = listView;
        this.conferences = conferences;
    }

    public void setListener(ConferenceAdapterListener listener) {
        this.listener = listener;
    }

    /** Replaces the row of the same group with the given one. */
    public void updateConference(ConferencePojo pojo) {
        // A null meeting or a null list is ignored.
        if (pojo == null || conferences == null) {
            return;
        }
        // Only the first entry with a matching id is replaced. With no match nothing is added and
        // nothing is redrawn.
        for (int i = 0; i < conferences.size(); i++) {
            ConferencePojo old = conferences.get(i);
            // TextUtils.equals also treats two null chatroom ids as equal.
            if (old != null && TextUtils.equals(old.getChatroomId(), pojo.getChatroomId())) {
                conferences.set(i, pojo);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return conferences == null ? 0 : conferences.size();
    }

    @Override
    public ConferencePojo getItem(int position) {
        return conferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Converts dp to pixels with the display metrics and truncates the result.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private static class Holder {
        TextView name;
        TextView members;
        Button leave;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(10), dp(16), dp(10));
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder = new Holder();
            holder.name = new TextView(context);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.members = new TextView(context);
            holder.members.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(holder.name);
            texts.addView(holder.members);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            holder.leave = new Button(context);
            holder.leave.setText(R.string.leave);
            row.addView(holder.leave);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ConferencePojo pojo = getItem(position);
        // showConferenceName is used when it is non-empty; otherwise the chatroom name is shown.
        String name = !TextUtils.isEmpty(pojo.showConferenceName) ? pojo.showConferenceName : pojo.getChatroomName();
        holder.name.setText(name);
        String members = pojo.getCon_member_show();
        // For example, members "Ann, Bo" and a count of 2 show "Ann, Bo (2)", while an empty
        // member text shows just "2".
        holder.members.setText(TextUtils.isEmpty(members) ? String.valueOf(pojo.getCon_member_number())
                : members + " (" + pojo.getCon_member_number() + ")");
        // Visibility is set on every bind, so a recycled row never keeps the previous meeting's
        // button state.
        holder.leave.setVisibility(pojo.isOncall() ? View.VISIBLE : View.GONE);
        holder.leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeaveClick(position, pojo);
                }
            }
        });
        // The Button is clickable and takes its own taps, so a tap on leave does not also open the
        // meeting.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(pojo);
                }
            }
        });
        return convertView;
    }
}
