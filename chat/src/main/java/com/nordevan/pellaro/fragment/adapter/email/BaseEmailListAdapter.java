/*
 * Shows mails as rows built in code, with sender, time, subject and a two-line preview, and unread
 * mails in bold. Taps go either to the subclass's openEmail or, while listState is 1, to check
 * toggling. Each mail holds its own checked state, which the selected map mirrors by mail id;
 * updateSelected, selectAll and unselectAll keep the two in step, and each posts an
 * EmailRefreshEvent with the picked count. Lists change through setEmails (sorted merge),
 * addEmails (append) or replaceEmails, and of these only replaceEmails notifies the view itself.
 */
package com.nordevan.pellaro.fragment.adapter.email;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.email.util.EmailFlagUtil;
import com.nordevan.pellaro.database.biz.pojo.EmailInfoPojo;
import com.nordevan.pellaro.event.email.EmailRefreshEvent;
import com.nordevan.pellaro.utils.DateUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mails of a box. A tap opens the mail (openEmail); in selection state (1), or on a long
 * press, the row goes to the item click listener, which checks it.
 */
public abstract class BaseEmailListAdapter extends RecyclerView.Adapter<BaseEmailListAdapter.EmailHolder> {

    public interface OnEmailItemClickListener {
        void onItemClick(View view, EmailInfoPojo emailInfoPojo, int position);
    }

    protected final Context context;
    protected final String boxType;
    protected final List<EmailInfoPojo> emails = new ArrayList<>();
    /**
     * Picked mails by mail id; the linked map keeps insertion order, and a mail with no id never
     * enters it.
     */
    protected final Map<String, EmailInfoPojo> selected = new LinkedHashMap<>();
    /**
     * 1 is the selection state and any other value is the normal state; setting a value other than
     * 1 clears all checks.
     */
    protected int listState;
    protected OnEmailItemClickListener itemClickListener;

    public BaseEmailListAdapter(Context context, String boxType) {
        this.context = context;
        this.boxType = boxType;
    }

    public static class EmailHolder extends RecyclerView.ViewHolder {
        final TextView sender;
        final TextView subject;
        final TextView preview;
        final TextView time;

        EmailHolder(View itemView, TextView sender, TextView subject, TextView preview, TextView time) {
            super(itemView);
            this.sender = sender;
            this.subject = subject;
            this.preview = preview;
            this.time = time;
        }
    }

    /** Opens the mail at a position (not in selection state). */
    protected abstract void openEmail(EmailInfoPojo email, int position);

    /** The name shown on a row (the sender, or the receivers for sent mail). */
    protected String nameOf(EmailInfoPojo email) {
        // Falls back to the address when the display name is empty.
        return TextUtils.isEmpty(email.getSender_name()) ? email.getSender() : email.getSender_name();
    }

    private TextView text(float sp, int lines) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setMaxLines(lines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    @Override
    public EmailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels; the row takes half of it above and below.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.HORIZONTAL);
        TextView sender = text(16, 1);
        TextView time = text(12, 1);
        top.addView(sender, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        top.addView(time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView subject = text(14, 1);
        TextView preview = text(13, 2);
        preview.setTextColor(Color.GRAY);
        row.addView(top);
        row.addView(subject);
        row.addView(preview);
        return new EmailHolder(row, sender, subject, preview, time);
    }

    @Override
    public void onBindViewHolder(final EmailHolder holder, int position) {
        final EmailInfoPojo email = emails.get(position);
        boolean unread = !EmailFlagUtil.isRead(email.getFlag());
        holder.sender.setText(nameOf(email));
        holder.sender.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        holder.subject.setText(email.getTitle());
        holder.subject.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        holder.preview.setText(email.getContent());
        String showTime = email.getShowTime();
        // A ready display time wins; otherwise DateUtils formats the send time.
        holder.time.setText(TextUtils.isEmpty(showTime) ? DateUtils.formatShowTime(email.getSend_time()) : showTime);
        // The tint shows only in selection state, so a mail left checked is not tinted outside it.
        holder.itemView.setBackgroundColor(listState == 1 && email.isChecked() ? 0x2200A0FF : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = emails.indexOf(email); // the holder's own position counts the list headers
                // indexOf gives -1 when the bound mail has left the list since binding, and the
                // tap is then dropped.
                if (pos < 0 || pos >= emails.size()) {
                    return;
                }
                if (listState == 1) {
                    EmailInfoPojo item = emails.get(pos);
                    // Flips the mark first so updateSelected sees the new state, then rebinds just
                    // this row for its tint.
                    item.setChecked(!item.isChecked());
                    updateSelected(item);
                    refreshItem(pos);
                    if (itemClickListener != null) {
                        // selection state: the listener only counts the selection again
                        itemClickListener.onItemClick(v, item, pos);
                    }
                } else {
                    openEmail(emails.get(pos), pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = emails.indexOf(email); // the holder's own position counts the list headers
                // No long press while already selecting or with no listener; returning false
                // leaves the event unconsumed.
                if (listState == 1 || itemClickListener == null || pos < 0 || pos >= emails.size()) {
                    return false;
                }
                itemClickListener.onItemClick(v, emails.get(pos), pos);
                // Returning true consumes the long press, so it does not also fire the click that
                // would open the mail.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return emails.size();
    }

    public void setItemClickListener(OnEmailItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public List<EmailInfoPojo> getEmails() {
        return emails;
    }

    public int getEmailCount() {
        return emails.size();
    }

    /**
     * Puts newly fetched mails among the listed ones by sent time, newest first; a mail older than the last listed one
     * is left to the pull-up that lists the older mails.
     */
    public void setEmails(List<EmailInfoPojo> list) {
        if (list != null) {
            boolean empty = emails.isEmpty();
            for (EmailInfoPojo email : list) {
                int at = 0;
                // Skips every listed mail sent strictly later, so a new mail goes before any mail
                // of equal time: with times 300, 200, 100 listed, 250 lands at index 1.
                while (at < emails.size() && emails.get(at).getSend_time() > email.getSend_time()) {
                    at++;
                }
                // empty is read once before the loop, so a batch added to an empty list is kept
                // whole and sorted; in a list with times 300, 200, 100, a mail at 50 reaches the
                // end and is left out.
                if (empty || at < emails.size()) {
                    emails.add(at, email);
                }
            }
        }
    }

    public void addEmails(List<EmailInfoPojo> list) {
        if (list != null) {
            // Appends in the given order, without sorting or notifying.
            emails.addAll(list);
        }
    }

    public void replaceEmails(List<EmailInfoPojo> list) {
        emails.clear();
        addEmails(list);
        notifyDataSetChanged();
    }

    public void clearEmails() {
        emails.clear();
        // Also empties the selection map; no count is posted and the view is not notified.
        selected.clear();
    }

    public void setListState(int listState) {
        this.listState = listState;
        // Leaving selection state unchecks all mails, posts a count of 0 and rebinds every row.
        if (listState != 1) {
            unselectAll();
        }
    }

    public void refreshItem(int position) {
        if (position >= 0 && position < emails.size()) {
            notifyItemChanged(position);
        }
    }

    public void updateSelected(EmailInfoPojo email) {
        // A mail without an id keeps its own checked flag but is never counted.
        if (email == null || email.getMail_id() == null) {
            return;
        }
        if (email.isChecked()) {
            selected.put(email.getMail_id(), email);
        } else {
            selected.remove(email.getMail_id());
        }
        postSelectCount();
    }

    /** Tells the mailbox page how many mails are picked (it shows the count) and whether all are. */
    private void postSelectCount() {
        // All-picked needs a non-empty list and equal counts: 3 of 3 gives true, 0 of 0 gives
        // false, and a mail without an id keeps it false.
        EventBus.getDefault().post(new EmailRefreshEvent(selected.size(), !emails.isEmpty() && selected.size() == emails.size()));
    }

    public void selectAll() {
        // Rebuilt from scratch, so no entry from an earlier list survives.
        selected.clear();
        for (EmailInfoPojo email : emails) {
            email.setChecked(true);
            if (email.getMail_id() != null) {
                selected.put(email.getMail_id(), email);
            }
        }
        postSelectCount();
        notifyDataSetChanged();
    }

    public void unselectAll() {
        for (EmailInfoPojo email : emails) {
            email.setChecked(false);
        }
        selected.clear();
        postSelectCount();
        notifyDataSetChanged();
    }

    public Map<String, EmailInfoPojo> getSelectedEmails() {
        return selected;
    }

    /** No row to scroll to by itself. */
    public int getScrollPosition() {
        return -1;
    }
}
