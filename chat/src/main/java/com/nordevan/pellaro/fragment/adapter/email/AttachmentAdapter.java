/*
 * Shows attachments as single-line text rows of file name and size, built in code without a layout
 * file, and hands a tapped row's attachment to one click listener. The adapter owns the list,
 * which only grows through setAttachments or setData until clearAttachments empties it. None of
 * these calls notifies the view, so the caller refreshes it after a change.
 */
package com.nordevan.pellaro.fragment.adapter.email;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevan.pellaro.email.model.EmailContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of the mail being written (or of the forwarded mail): one row each, name and size.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both methods have default bodies, so a listener may override either one: onAttachmentClick,
     * which the adapter calls, passes on to onItemClick unless it is overridden.
     */
    public interface AttachmentClickListener {
        default void onAttachmentClick(View v, EmailContent.Attachment attachment, int position) {
            onItemClick(v, attachment, position);
        }

        default void onItemClick(View v, EmailContent.Attachment attachment, int position) {
        }
    }

    private final Context context;
    private final List<EmailContent.Attachment> attachments = new ArrayList<>();
    private AttachmentClickListener listener;

    public AttachmentAdapter(Context context) {
        this.context = context;
    }

    /** One row: the file name and its size. */
    static TextView attachmentRow(Context context) {
        TextView view = new TextView(context);
        // 10 dp converted to pixels for the screen density, e.g. 20 px at density 2.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setSingleLine(true);
        // Long names are cut in the middle, so the end of the text, with the extension and the
        // size, stays visible.
        view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    static String describe(Context context, EmailContent.Attachment attachment) {
        // Prefers the ready size text, else formats the byte count, else shows no size: a name
        // report.pdf with size text 12 KB gives "report.pdf  (12 KB)", and with no text and size 0
        // gives just "report.pdf".
        String size = !TextUtils.isEmpty(attachment.getFileSizeString()) ? attachment.getFileSizeString()
                : (attachment.getFileSize() > 0 ? Formatter.formatFileSize(context, attachment.getFileSize()) : "");
        return attachment.getFileName() + (TextUtils.isEmpty(size) ? "" : "  (" + size + ")");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(attachmentRow(context)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        EmailContent.Attachment attachment = attachments.get(position);
        ((TextView) holder.itemView).setText(describe(context, attachment));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, since rows can move after binding; the -1
                // returned for a row no longer in the adapter fails the range check.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos >= 0 && pos < attachments.size()) {
                    listener.onAttachmentClick(v, attachments.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    public int getCount() {
        return attachments.size();
    }

    public void setAttachmentClickListener(AttachmentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the same single field as setAttachmentClickListener, so whichever is called last wins.
     */
    public void setOnItemClickListener(AttachmentClickListener listener) {
        this.listener = listener;
    }

    public List<EmailContent.Attachment> getAttachments() {
        return attachments;
    }

    /** Adds the given attachments after those already listed (the write page hands only the newly picked ones). */
    public void setAttachments(List<EmailContent.Attachment> list) {
        if (list != null) {
            attachments.addAll(list);
        }
    }

    public void setData(List<EmailContent.Attachment> list) {
        setAttachments(list);
    }

    public void clearAttachments() {
        attachments.clear();
    }
}
