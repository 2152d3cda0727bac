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
import com.nordevan.pellaro.db.tableEnity.RecentMsg;
import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.List;

/**
 * 最近聊过的群的列表（头像、群名）.
 */
public class GroupSelectAdapter extends BaseAdapter {

    private final Context context;
    private final List<RecentMsg> groups;
    private final String groupType;
    private final View.OnClickListener itemClickListener;

    /**
     * @param itemClickListener 条目点击（tag 为该 RecentMsg），可为 null
     */
    public GroupSelectAdapter(Context context, List<RecentMsg> groups, String groupType, View.OnClickListener itemClickListener) {
        this.context = context;
        this.groups = groups;
        this.groupType = groupType;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public RecentMsg getItem(int position) {
        return groups.get(position);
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
            convertView = row;
        } else {
            row = (LinearLayout) convertView;
        }
        RecentMsg group = groups.get(position);
        ImageView avatar = (ImageView) row.getChildAt(0);
        TextView name = (TextView) row.getChildAt(1);
        name.setText(group.getGroupName());
        AvatarLoader.loadImage(avatar, group.getAvatar(), R.drawable.ic_default_set_group_logo);
        row.setTag(group);
        if (itemClickListener != null) {
            row.setOnClickListener(itemClickListener);
        }
        return convertView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
