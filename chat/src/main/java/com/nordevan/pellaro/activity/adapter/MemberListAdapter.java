/*
 * Builds a multi-select list of users whose rows are made in code: a checkbox, an avatar and a
 * name laid side by side. The selection is kept in the static GroupSelectState, keyed by user
 * code, not in the adapter, so anything reading that state sees the same choice. A tap on a row
 * toggles that user unless the user is fixed, then refreshes the whole list so every checkbox
 * reads the shared state again.
 */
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.List;

/**
 * 群成员多选列表（发起会议选人）：点击勾选 / 取消，选中状态存于 GroupSelectState.
 */
public class MemberListAdapter extends BaseAdapter {

    private final Context context;
    private final List<User> list;

    public MemberListAdapter(Context context, List<User> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public User getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // A row is built only when there is nothing to recycle. The bind below finds children by
        // index 0, 1 and 2, so they must be added here in the order checkbox, avatar, name.
        if (convertView == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            row.setPadding(dp(15), 0, dp(15), 0);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
            CheckBox check = new CheckBox(context);
            // The checkbox takes no touches or focus, so the tap reaches the row's listener, which
            // is what changes the selection.
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check);
            ImageView avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatar, new LinearLayout.LayoutParams(dp(40), dp(40)));
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.parseColor("#333333"));
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            // A width of 0 with weight 1 gives the name whatever room the checkbox and avatar
            // leave, and long names are cut with an ellipsis at the end.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.leftMargin = dp(12);
            row.addView(name, params);
            convertView = row;
        } else {
            row = (LinearLayout) convertView;
        }
        final User user = list.get(position);
        CheckBox check = (CheckBox) row.getChildAt(0);
        ImageView avatar = (ImageView) row.getChildAt(1);
        TextView name = (TextView) row.getChildAt(2);
        name.setText(user.getShowName());
        // The last argument is a fallback avatar resource chosen from the user code.
        AvatarLoader.loadAvatar(context, avatar, user.getAvatar(), user.getShowName(), AvatarLoader.getDefaultAvatarResId(context, user.getCode()));
        check.setChecked(GroupSelectState.isSelected(user.getCode()));
        // Fixed users show a disabled checkbox, and their taps are ignored below.
        check.setEnabled(!GroupSelectState.isFixed(user.getCode()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed and selected are read again at tap time because the shared state may have
                // changed since the row was bound.
                if (GroupSelectState.isFixed(user.getCode())) {
                    return;
                }
                if (GroupSelectState.isSelected(user.getCode())) {
                    GroupSelectState.deselect(user.getCode());
                } else {
                    GroupSelectState.select(user);
                }
                // A full refresh is needed because the tap changed only GroupSelectState, not any
                // view.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private int dp(int value) {
        // Converts dp to pixels using the screen density and truncates the result; for example, 15
        // dp at density 2 gives 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
