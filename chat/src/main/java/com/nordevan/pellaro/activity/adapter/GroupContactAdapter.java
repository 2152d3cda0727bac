package com.nordevan.pellaro.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.retorfit.entity.GroupMember;
import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.List;

/**
 * 群成员通讯录：头像、群内名称、群主 / 管理员标记.
 */
public class GroupContactAdapter extends BaseAdapter {

    private final Context context;
    private final List<GroupMember> list;

    public GroupContactAdapter(Context context, List<GroupMember> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public GroupMember getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            row.setPadding(dp(15), 0, dp(15), 0);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
            ImageView avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatar, new LinearLayout.LayoutParams(dp(40), dp(40)));
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.parseColor("#333333"));
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.leftMargin = dp(12);
            row.addView(name, params);
            TextView role = new TextView(context);
            role.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            role.setTextColor(Color.parseColor("#999999"));
            row.addView(role);
            convertView = row;
        } else {
            row = (LinearLayout) convertView;
        }
        GroupMember member = list.get(position);
        ImageView avatar = (ImageView) row.getChildAt(0);
        TextView name = (TextView) row.getChildAt(1);
        TextView role = (TextView) row.getChildAt(2);
        String shown = !TextUtils.isEmpty(member.getUserGroupName()) ? member.getUserGroupName() : member.getUsername();
        name.setText(shown);
        AvatarLoader.loadAvatar(context, avatar, member.getAvatar(), shown, AvatarLoader.getDefaultAvatarResId(context, member.getCode()));
        if (member.getLevel() == GroupMember.LEVEL_SUPER_ADMIN) {
            role.setText(R.string.group_super_name);
        } else if (member.getLevel() == GroupMember.LEVEL_ADMIN) {
            role.setText(R.string.group_admin_name);
        } else {
            role.setText("");
        }
        return convertView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
