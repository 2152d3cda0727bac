/*
 * Shows each Repeat option as a text row, adding a check mark and blue text to options flagged as
 * selected. A tap reports the option's position and code to the listener. The adapter never
 * changes the flags itself; setData replaces the options and redraws, so a new selection shows
 * once updated data is set or the list is notified.
 */
package com.nordevan.pellaro.activity.adapter.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordevan.pellaro.model.Repeat;

import java.util.ArrayList;
import java.util.List;

/**
 * The repeat choices of a calendar event, the chosen one marked.
 */
public class RepeatAdapter extends BaseAdapter {

    public interface RepeatItemListener {
        void onItemClick(int position, String repeatCode);
    }

    private final Context context;
    private final List<Repeat> data = new ArrayList<>();
    private RepeatItemListener listener;

    public RepeatAdapter(Context context) {
        this.context = context;
    }

    public void setRepeatItemListener(RepeatItemListener listener) {
        this.listener = listener;
    }

    public void setData(List<Repeat> repeats) {
        data.clear();
        if (repeats != null) {
            data.addAll(repeats);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Repeat getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a TextView convertView is reused; any other view is replaced by a new one styled
        // once below.
        TextView view = convertView instanceof TextView ? (TextView) convertView : null;
        if (view == null) {
            view = new TextView(context);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setGravity(Gravity.CENTER_VERTICAL);
            // AbsListView.LayoutParams are used because the view is a direct child of the list.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final Repeat repeat = data.get(position);
        // For example, a selected option whose content is "Daily" shows "Daily" followed by two
        // spaces and a check mark.
        view.setText(repeat.isSelected() ? repeat.getContent() + "  \u2713" : repeat.getContent());
        // Both colours are set on every bind, so a recycled row never keeps the previous option's
        // colour.
        view.setTextColor(repeat.isSelected() ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, repeat.getCode());
                }
            }
        });
        return view;
    }
}
