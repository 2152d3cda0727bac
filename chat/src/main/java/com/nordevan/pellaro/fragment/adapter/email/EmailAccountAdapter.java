/*
 * Lists mail accounts by user name in the drawer and shows the current account, taken from
 * EmailManager, in bold. Tapping another account saves it through EmailManager.saveMailAccount,
 * rebinds every row so the bold mark moves, and posts AccountDeleteEvent(3) for the mailbox page.
 * The list copies the values of the map handed to setAccounts, in that map's iteration order.
 */
package com.nordevan.pellaro.fragment.adapter.email;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevan.pellaro.email.EmailManager;
import com.nordevan.pellaro.email.callback.EmailDrawerCallback;
import com.nordevan.pellaro.email.model.MailAccount;
import com.nordevan.pellaro.event.email.AccountDeleteEvent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The mailboxes in the drawer; a tap on another one selects it and the mailbox page validates
 * and loads it (AccountDeleteEvent type 3).
 */
public class EmailAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<MailAccount> accounts = new ArrayList<>();
    /**
     * Set by the drawer and cleared by release.
     */
    private EmailDrawerCallback drawerCallback;

    public EmailAccountAdapter(Context context) {
        this.context = context;
    }

    public void setDrawerCallback(EmailDrawerCallback drawerCallback) {
        this.drawerCallback = drawerCallback;
    }

    @SuppressWarnings("unchecked")
    public void setAccounts(Map accountMap) {
        accounts.clear();
        if (accountMap != null) {
            // Every value in the map must be a MailAccount; the unchecked cast is only tested when
            // a row reads an element.
            accounts.addAll((java.util.Collection<MailAccount>) accountMap.values());
        }
        notifyDataSetChanged();
    }

    public void release() {
        drawerCallback = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MailAccount account = accounts.get(position);
        MailAccount current = EmailManager.getCurrentAccount(false);
        // Accounts are matched by user name, not by object, so an account rebuilt from storage
        // still shows as current.
        final boolean selected = current != null && TextUtils.equals(current.getUserName(), account.getUserName());
        TextView view = (TextView) holder.itemView;
        view.setText(account.getUserName());
        view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position and current account are read again at click time, since either may have
                // changed since binding.
                int pos = holder.getAdapterPosition();
                if (pos < 0 || pos >= accounts.size()) {
                    return;
                }
                MailAccount picked = accounts.get(pos);
                MailAccount now = EmailManager.getCurrentAccount(false);
                // Tapping the account that is already current does nothing, so no save, rebind or
                // event follows.
                if (now != null && TextUtils.equals(now.getUserName(), picked.getUserName())) {
                    return;
                }
                // Saved before notifying, so the rebind reads the new current account for the bold
                // mark.
                EmailManager.saveMailAccount(picked, true);
                notifyDataSetChanged();
                EventBus.getDefault().post(new AccountDeleteEvent(3));
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }
}
