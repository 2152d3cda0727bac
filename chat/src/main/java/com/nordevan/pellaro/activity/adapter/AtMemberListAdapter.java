/*
 * Shows group members as single text rows built in code, each labelled with the best name
 * available. The list passed in is kept by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordevan.pellaro.database.dao.domain.GroupUserRelate;

import java.util.List;

/**
 * @成员选择列表：群成员的显示名；行id就是成员在列表中的位置.
 */
public class AtMemberListAdapter extends BaseAdapter {

    private final Context context;
    private final List<GroupUserRelate> members;

    public AtMemberListAdapter(Context context, List<GroupUserRelate> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        // A null list yields no rows, so getItem and getView are never asked for a position.
        return members == null ? 0 : members.size();
    }

    @Override
    public GroupUserRelate getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            // Converts 14 dp to pixels for this screen's density.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            view = new TextView(context);
            view.setPadding(pad, pad, pad, pad);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setTextColor(Color.BLACK);
        }
        GroupUserRelate member = members.get(position);
        String name = member.getShowMemoAndGroupName();
        // Fallback order: the combined memo and group name, then the memo name, then the member
        // code.
        if (TextUtils.isEmpty(name)) {
            name = TextUtils.isEmpty(member.getMemoName()) ? member.getCode() : member.getMemoName();
        }
        view.setText(name);
        return view;
    }
}
