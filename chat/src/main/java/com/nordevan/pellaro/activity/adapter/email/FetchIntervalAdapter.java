package com.nordevan.pellaro.activity.adapter.email;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.nordevan.pellaro.model.EmailFetchInterval;

import java.util.ArrayList;
import java.util.List;

/**
 * The fetch interval choices, the selected one checked.
 */
public class FetchIntervalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnFetchIntervalClickListener {
        void onFetchIntervalClick(EmailFetchInterval fetchInterval, List<EmailFetchInterval> emailFetchIntervalList, int position);
    }

    private final Context context;
    private final List<EmailFetchInterval> data = new ArrayList<>();
    private OnFetchIntervalClickListener listener;

    public FetchIntervalAdapter(Context context) {
        this.context = context;
    }

    public void setOnFetchIntervalClickListener(OnFetchIntervalClickListener listener) {
        this.listener = listener;
    }

    public void clearData() {
        data.clear();
    }

    public void addData(List<EmailFetchInterval> list) {
        if (list != null) {
            data.addAll(list);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckedTextView view = new CheckedTextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        EmailFetchInterval interval = data.get(position);
        CheckedTextView view = (CheckedTextView) holder.itemView;
        view.setText(interval.getFetchTimeIntervalDescrption());
        view.setChecked(interval.isSelected());
        view.setCheckMarkDrawable(interval.isSelected() ? android.R.drawable.checkbox_on_background : 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos >= 0 && pos < data.size()) {
                    listener.onFetchIntervalClick(data.get(pos), data, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
