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
import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置群管理员：点击成员在管理员（5）和普通成员（0）之间切换；群主（10）不可改.
 */
public class GroupMemberAdapter extends BaseAdapter {

    public static final int LEVEL_OWNER = 10;
    public static final int LEVEL_ADMIN = 5;
    public static final int LEVEL_MEMBER = 0;

    private final Context context;
    private final List<GroupMember> members;
    private final Map<String, Integer> levelMap;

    public GroupMemberAdapter(Context context, List<GroupMember> members, Map<String, Integer> levelMap) {
        this.context = context;
        this.members = members;
        this.levelMap = levelMap != null ? levelMap : new HashMap<String, Integer>();
    }

    /** code -> 级别（当前的选择）. */
    public Map<String, Integer> getLevelMap() {
        return levelMap;
    }

    private static char letterOf(GroupMember member) {
        String s = member.getSortLetters();
        if (TextUtils.isEmpty(s)) {
            s = member.getPinyin();
        }
        if (TextUtils.isEmpty(s)) {
            s = member.getUsername();
        }
        if (TextUtils.isEmpty(s)) {
            return '#';
        }
        char c = Character.toUpperCase(s.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    /** 第一个首字母为 letter 的成员的位置，没有时为 -1. */
    public int getFirstPositionOf(char letter) {
        char target = Character.toUpperCase(letter);
        for (int i = 0; i < getCount(); i++) {
            if (letterOf(members.get(i)) == target) {
                return i;
            }
        }
        return -1;
    }

    private int levelOf(GroupMember member) {
        Integer level = levelMap.get(member.getCode());
        return level != null ? level : member.getLevel();
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public GroupMember getItem(int position) {
        return members.get(position);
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
        final GroupMember member = members.get(position);
        CheckBox check = (CheckBox) row.getChildAt(0);
        ImageView avatar = (ImageView) row.getChildAt(1);
        TextView name = (TextView) row.getChildAt(2);
        String shown = !TextUtils.isEmpty(member.getUserGroupName()) ? member.getUserGroupName() : member.getUsername();
        name.setText(shown);
        AvatarLoader.loadAvatar(context, avatar, member.getAvatar(), shown, AvatarLoader.getDefaultAvatarResId(context, member.getCode()));
        final int level = levelOf(member);
        check.setChecked(level >= LEVEL_ADMIN);
        check.setEnabled(level != LEVEL_OWNER);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (level == LEVEL_OWNER) {
                    return;
                }
                levelMap.put(member.getCode(), level == LEVEL_ADMIN ? LEVEL_MEMBER : LEVEL_ADMIN);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
