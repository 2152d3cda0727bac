/*
 * Lists who has read a burn-after-reading message. Each row is built in code, with the member's
 * name on the left and a read or unread label on the right. The list is kept by reference, and a
 * null list gives no rows.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.dao.domain.ChatMsg;

import java.util.List;

/**
 * 阅后即焚消息的阅读情况列表：成员名称和是否已读.
 */
public class BurnReadAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChatMsg.Body.BurnRead> readList;

    public BurnReadAdapter(Context context, List<ChatMsg.Body.BurnRead> readList) {
        this.context = context;
        this.readList = readList;
    }

    @Override
    public int getCount() {
        return readList == null ? 0 : readList.size();
    }

    @Override
    public ChatMsg.Body.BurnRead getItem(int position) {
        return readList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        TextView nameView;
        TextView stateView;
        // A reused LinearLayout is taken to be a row built below, with the name at index 0 and the
        // state at index 1.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            nameView = (TextView) row.getChildAt(0);
            stateView = (TextView) row.getChildAt(1);
        } else {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            nameView.setTextColor(Color.BLACK);
            stateView = new TextView(context);
            stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Zero width with weight 1 lets the name fill the row and pushes the state label to
            // the right edge.
            row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(stateView);
        }
        ChatMsg.Body.BurnRead read = readList.get(position);
        // Falls back to the member code when the name is empty.
        nameView.setText(TextUtils.isEmpty(read.getName()) ? read.getCode() : read.getName());
        // isRead yields a Boolean. Comparing it with Boolean.TRUE treats null as unread instead of
        // failing on unboxing.
        boolean isRead = Boolean.TRUE.equals(read.isRead());
        stateView.setText(isRead ? R.string.burn_read : R.string.burn_unread);
        // Text and colour are both set on every bind, because a reused row still holds the
        // previous member's values.
        stateView.setTextColor(isRead ? Color.GRAY : Color.rgb(0xe5, 0x39, 0x35));
        return row;
    }
}
