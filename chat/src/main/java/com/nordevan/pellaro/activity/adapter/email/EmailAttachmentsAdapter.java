package com.nordevan.pellaro.activity.adapter.email;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevan.pellaro.email.model.EmailContent.Attachment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The attachments of an opened mail; a tap opens (or first downloads) one.
 */
public class EmailAttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Attachment attachment, int position);
    }

    private final Context context;
    private final List<Attachment> dataList = new ArrayList<>();
    private OnItemClickListener listener;

    public EmailAttachmentsAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<Attachment> getDataList() {
        return dataList;
    }

    public void clear() {
        dataList.clear();
    }

    public void addAll(Collection<Attachment> list) {
        if (list != null) {
            dataList.addAll(list);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Attachment attachment = dataList.get(position);
        String size = attachment.getFileSize() > 0 ? Formatter.formatFileSize(context, attachment.getFileSize()) : "";
        ((TextView) holder.itemView).setText(attachment.getFileName() + (size.isEmpty() ? "" : "  (" + size + ")"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos >= 0 && pos < dataList.size()) {
                    listener.onItemClick(v, dataList.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
