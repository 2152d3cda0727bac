/*
 * Shows each user in the caller's list as one line of centred text, using the user code when the
 * display name is empty. The list is stored by reference, so a caller that changes it must call
 * notifyDataSetChanged. No clicks are handled here.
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
import android.widget.TextView;

import com.nordevan.pellaro.database.dao.domain.User;

import java.util.List;

/**
 * 群发页面的接收人网格：每格显示一个接收人的名称（点击移除）.
 */
public class UserAdapter extends BaseAdapter {

    private final Context context;
    private final List<User> users;

    public UserAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so getItem and getView are not reached for it.
        return users == null ? 0 : users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // Only a TextView convertView is reused; anything else is replaced by a new view whose
        // style is set once, here.
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setSingleLine(true);
            view.setPadding(pad, pad, pad, pad);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            view.setTextColor(Color.DKGRAY);
        }
        User user = users.get(position);
        String name = user.getShowName();
        // For example, a user with a null or empty show name is listed by their code.
        view.setText(TextUtils.isEmpty(name) ? user.getCode() : name);
        return view;
    }
}
