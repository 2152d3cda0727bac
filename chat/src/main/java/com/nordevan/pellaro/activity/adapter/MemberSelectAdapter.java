/*
 * Shows company members in rows built in code: a checkbox, an avatar and a name. Any member whose
 * code is a key in the given member map is shown checked and disabled. getView attaches no click
 * handling, so choosing a member is left to the list's own item listener. getPositionForLetter
 * finds the first member whose index letter matches, so a letter bar can jump to that spot in the
 * list.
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

import com.nordevan.pellaro.retorfit.entity.CompanyMember;
import com.nordevan.pellaro.retorfit.entity.GroupMember;
import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.List;
import java.util.Map;

/**
 * 公司成员选择列表：已在群中的成员显示为已选.
 */
public class MemberSelectAdapter extends BaseAdapter {

    private final Context context;
    private final List<CompanyMember> list;
    private final String groupType;
    private final Map<String, GroupMember> memberMap;

    public MemberSelectAdapter(Context context, List<CompanyMember> list, String groupType, Map<String, GroupMember> memberMap) {
        this.context = context;
        this.list = list;
        this.groupType = groupType;
        this.memberMap = memberMap;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public CompanyMember getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The index letter comes from the first non-empty value among sort letters, pinyin and
     * username, taken as its upper-cased first character; for example, pinyin "zhang" gives 'Z'. A
     * first character outside A–Z, such as a digit, or no text at all, gives '#'.
     */
    private static char letterOf(CompanyMember member) {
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
    public int getPositionForLetter(char letter) {
        // The argument's case does not matter, so 'b' finds the first 'B', and '#' finds the first
        // member without a Latin initial. The scan is linear, so its cost grows with the list and
        // it returns the earliest match wherever that member sits.
        char target = Character.toUpperCase(letter);
        for (int i = 0; i < getCount(); i++) {
            if (letterOf(list.get(i)) == target) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // As in the other code-built rows, getView reads the children by index, so they must be
        // added in the order checkbox, avatar, name.
        if (convertView == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            row.setPadding(dp(15), 0, dp(15), 0);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
            CheckBox check = new CheckBox(context);
            // The checkbox takes no touches or focus, so taps fall through to the list's item
            // handling.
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
        CompanyMember member = list.get(position);
        CheckBox check = (CheckBox) row.getChildAt(0);
        ImageView avatar = (ImageView) row.getChildAt(1);
        TextView name = (TextView) row.getChildAt(2);
        // The nickname is used when it is not empty, otherwise the username. The same text is
        // passed to the avatar loader for its fallback.
        String shown = !TextUtils.isEmpty(member.getNickName()) ? member.getNickName() : member.getUsername();
        name.setText(shown);
        AvatarLoader.loadAvatar(context, avatar, member.getAvatar(), shown, AvatarLoader.getDefaultAvatarResId(context, member.getCode()));
        // A null map or a null member code counts as not in the group, which leaves the box
        // unchecked and enabled.
        boolean inGroup = memberMap != null && member.getCode() != null && memberMap.containsKey(member.getCode());
        check.setChecked(inGroup);
        check.setEnabled(!inGroup);
        return convertView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
