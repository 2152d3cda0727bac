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

import com.nordevan.pellaro.retorfit.entity.GroupMember;
import com.nordevan.pellaro.retorfit.entity.User;
import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 加群成员的搜索结果：已在群中的人显示为已选且不可改；可勾选时点击勾选 / 取消.
 */
public class GroupMemberSearchAdapter extends BaseAdapter {

    private final Context context;
    private final List<User> list;
    private final String groupType;
    private final Map<String, GroupMember> groupMemberMap;
    private boolean checkable = true;
    private final Set<String> checkedCodes = new HashSet<>();

    /**
     * @param groupMemberMap 群中已有的成员（code -> 成员），可为 null
     */
    public GroupMemberSearchAdapter(Context context, List<User> list, String groupType, Map<String, GroupMember> groupMemberMap) {
        this.context = context;
        this.list = list;
        this.groupType = groupType;
        this.groupMemberMap = groupMemberMap;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * @return 当前勾选的用户 code（不含已在群中的成员）
     */
    public Set<String> getCheckedCodes() {
        return new HashSet<>(checkedCodes);
    }

    private boolean inGroup(String code) {
        return groupMemberMap != null && code != null && groupMemberMap.containsKey(code);
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            row.setPadding(dp(15), 0, dp(15), 0);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
            CheckBox check = new CheckBox(context);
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
        String shown = !TextUtils.isEmpty(user.getNickName()) ? user.getNickName() : user.getUsername();
        name.setText(shown);
        AvatarLoader.loadAvatar(context, avatar, user.getAvatar(), shown, AvatarLoader.getDefaultAvatarResId(context, user.getCode()));
        check.setChecked(inGroup(user.getCode()) || checkedCodes.contains(user.getCode()));
        check.setEnabled(checkable && !inGroup(user.getCode()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkable || inGroup(user.getCode())) {
                    return;
                }
                if (!checkedCodes.remove(user.getCode())) {
                    checkedCodes.add(user.getCode());
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
