package com.nordevan.pellaro.activity.adapter.email;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevan.pellaro.email.model.EmailContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The recipients of an opened mail: name and address.
 */
public class RecipientsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<EmailContent.Address> data = new ArrayList<>();

    public RecipientsAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        data.clear();
    }

    public void setData(List<EmailContent.Address> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmailContent.Address address = data.get(position);
        String personal = address.getPersonal();
        ((TextView) holder.itemView).setText(TextUtils.isEmpty(personal)
                ? address.getAddress() : personal + "\n" + address.getAddress());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
