/*
 * Lists mailbox folders in the drawer with their unread counts and shows the folder named in
 * selectedFolder in bold. A tap records the folder's name as selected, sets the select flag on
 * that folder object only, rebinds all rows and passes the folder to the drawer callback's
 * checkFolder. The folder names INBOX, Sent and outbox show localized titles, and other folders
 * show their own name.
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

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.email.EmailFolderInfo;
import com.nordevan.pellaro.email.callback.EmailDrawerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders of the mailbox in the drawer, with unread counts; a tap opens the folder.
 */
public class EmailFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<EmailFolderInfo> folders = new ArrayList<>();
    private EmailDrawerCallback drawerCallback;
    /** The name of the folder shown now. */
    public String selectedFolder = "";

    public EmailFolderAdapter(Context context) {
        this.context = context;
    }

    public void setDrawerCallback(EmailDrawerCallback drawerCallback) {
        this.drawerCallback = drawerCallback;
    }

    public void setFolders(List<EmailFolderInfo> list) {
        folders.clear();
        if (list != null) {
            folders.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void release() {
        drawerCallback = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // 14 dp padding on every side, converted to pixels for the screen.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        EmailFolderInfo folder = folders.get(position);
        TextView view = (TextView) holder.itemView;
        int unread = folder.getUnReadCount();
        // A folder INBOX with 3 unread shows the inbox title followed by "  (3)"; a count of 0 or
        // less adds nothing.
        view.setText(displayName(folder.getFolderName()) + (unread > 0 ? "  (" + unread + ")" : ""));
        boolean selected = TextUtils.equals(selectedFolder, folder.getFolderName());
        view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos < 0 || pos >= folders.size()) {
                    return;
                }
                EmailFolderInfo picked = folders.get(pos);
                selectedFolder = picked.getFolderName();
                for (EmailFolderInfo info : folders) {
                    // Compares by identity, so only the tapped object is flagged even if two
                    // folders share a name.
                    info.setSelect(info == picked);
                }
                // Rebinds every row so the old folder loses its bold mark and the new one gains
                // it.
                notifyDataSetChanged();
                if (drawerCallback != null) {
                    // Skipped after release, so a tap then only changes the marks.
                    drawerCallback.checkFolder(picked, true);
                }
            }
        });
    }

    /** The fixed boxes by their titles (as the mailbox page titles them), others by name. */
    private String displayName(String name) {
        // The matches are exact and case-sensitive, so inbox or SENT keep their raw names.
        if ("INBOX".equals(name)) {
            return context.getString(R.string.inbox);
        } else if ("Sent".equals(name)) {
            return context.getString(R.string.sent);
        } else if ("outbox".equals(name)) {
            return context.getString(R.string.outbox);
        }
        return name == null ? "" : name;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }
}
