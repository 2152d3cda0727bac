/*
 * Lists mail accounts by user name on the settings page and opens AccountSettingActivity for the
 * tapped one. setData rebuilds the list from the values of the MultiAccount's account map, in that
 * map's iteration order. A null MultiAccount or map leaves the list empty.
 */
package com.nordevan.pellaro.fragment.adapter.email;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevan.pellaro.activity.email.AccountSettingActivity;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.email.model.MultiAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The mailboxes on the mailbox settings page; a tap opens the settings of that mailbox.
 */
public class EmailSettingAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<MailAccount> accounts = new ArrayList<>();

    public EmailSettingAccountAdapter(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    public void setData(MultiAccount multiAccount) {
        accounts.clear();
        // Raw map: each value is taken as a MailAccount, and the cast is not checked until a row
        // reads it.
        Map map = multiAccount == null ? null : multiAccount.getMailAccountMap();
        if (map != null) {
            accounts.addAll((java.util.Collection<MailAccount>) map.values());
        }
        // Always rebinds, so an empty result also clears rows already on screen.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 14 dp converted to pixels, used as padding on every side.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(accounts.get(position).getUserName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click-time position is checked against the list, since the row may have
                // moved or gone since binding.
                int pos = holder.getAdapterPosition();
                if (pos >= 0 && pos < accounts.size()) {
                    AccountSettingActivity.start(context, accounts.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }
}
