/*
 * Lists contacts for picking people, one row per User, with a letter header at the start of each
 * run of equal first letters. Selection lives in the shared GroupSelectState and is mirrored in
 * each User's isSelect flag. In multi-select mode, or when no ContactItemListener is set, a tap
 * toggles the contact and redraws; otherwise a tap selects it and hands it to the listener.
 * Contacts marked fixed in GroupSelectState cannot change, and the SectionIndexer methods let a
 * letter bar jump to the first contact of a letter.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.List;

/**
 * 选人页面的联系人列表：按首字母分节，多选模式下点击勾选 / 取消（共享的选人状态 GroupSelectState），
 * 单选模式下点击即选中并通知监听者.
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {

    private final Context context;
    /**
     * Caller-owned and not copied. getView shows a header whenever a row's letter differs from the
     * row above, so an unsorted list shows the same letter more than once.
     */
    private final List<User> list;
    private final String groupType;
    private ContactItemListener contactItemListener;

    public interface ContactItemListener {
        void onItemClick(int position, User data, String realName, String pinyin);
    }

    public ContactAdapter(Context context, List<User> list) {
        this(context, list, null, null);
    }

    /**
     * @param groupType 建群的群类型（"1" 普通群，"2" 会议群），可为 null
     * @param listener  点击回调，可为 null
     */
    public ContactAdapter(Context context, List<User> list, String groupType, ContactItemListener listener) {
        this.context = context;
        this.list = list;
        this.groupType = groupType;
        this.contactItemListener = listener;
    }

    public void setContactItemListener(ContactItemListener listener) {
        this.contactItemListener = listener;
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

    /**
     * Takes the first character of sortLetters, or of pinyin when that is empty, in upper case.
     * Anything outside A to Z, or no text at all, becomes '#'; e.g. pinyin "zhang" gives 'Z' and
     * "3d" gives '#'.
     */
    private static char letterOf(User user) {
        String s = user.getSortLetters();
        if (TextUtils.isEmpty(s)) {
            s = user.getPinyin();
        }
        if (TextUtils.isEmpty(s)) {
            return '#';
        }
        char c = Character.toUpperCase(s.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /** 第一个首字母为 section 的联系人的位置，没有时为 -1. */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            // The section is read as a character code and upper-cased, so 'b' (98) finds the first
            // 'B' contact. The scan is linear over the whole list.
            if (letterOf(list.get(i)) == Character.toUpperCase((char) section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the letter as its character code, e.g. 65 for 'A' and 35 for '#', the same form
        // getPositionForSection accepts.
        return letterOf(list.get(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout item;
        if (convertView == null) {
            item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView section = new TextView(context);
            section.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            section.setTextColor(Color.parseColor("#999999"));
            section.setBackgroundColor(Color.parseColor("#F2F2F2"));
            section.setPadding(dp(15), dp(4), dp(15), dp(4));
            item.addView(section);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            row.setPadding(dp(15), 0, dp(15), 0);
            CheckBox check = new CheckBox(context);
            // The check box takes no clicks or focus, so taps land on the row listener and the
            // state changes only through onContactClick.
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
            // On reuse, children are found again by index: the header first, then the row holding
            // check box, avatar and name in that order.
            item.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
            convertView = item;
        } else {
            item = (LinearLayout) convertView;
        }
        TextView section = (TextView) item.getChildAt(0);
        LinearLayout row = (LinearLayout) item.getChildAt(1);
        final CheckBox check = (CheckBox) row.getChildAt(0);
        ImageView avatar = (ImageView) row.getChildAt(1);
        TextView name = (TextView) row.getChildAt(2);

        final User user = list.get(position);
        char letter = letterOf(user);
        // A header shows on the first row and wherever the letter differs from the row above, e.g.
        // letters A, A, B show headers on rows 0 and 2.
        boolean first = position == 0 || letterOf(list.get(position - 1)) != letter;
        section.setVisibility(first ? View.VISIBLE : View.GONE);
        section.setText(String.valueOf(letter));
        final String realName = user.getShowName();
        name.setText(realName);
        AvatarLoader.loadAvatar(context, avatar, user.getAvatar(), realName, AvatarLoader.getDefaultAvatarResId(context, user.getCode()));
        // Same test as onContactClick, so the check box shows exactly when a tap toggles.
        boolean multi = GroupSelectState.isMultiSelect() || contactItemListener == null;
        check.setVisibility(multi ? View.VISIBLE : View.GONE);
        // Checked when either the User flag or the shared state says the contact is selected.
        check.setChecked(user.isSelect || GroupSelectState.isSelected(user.getCode()));
        // Fixed contacts keep a disabled check box, and onContactClick ignores taps on them.
        check.setEnabled(!GroupSelectState.isFixed(user.getCode()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactClick(position, user, realName);
            }
        });
        return convertView;
    }

    private void onContactClick(int position, User user, String realName) {
        if (GroupSelectState.isFixed(user.getCode())) {
            return;
        }
        // Toggles both the shared state and the User flag so the two stay in step, then redraws
        // every row to refresh the check boxes.
        if (GroupSelectState.isMultiSelect() || contactItemListener == null) {
            if (GroupSelectState.isSelected(user.getCode())) {
                GroupSelectState.deselect(user.getCode());
                user.isSelect = false;
            } else {
                GroupSelectState.select(user);
                user.isSelect = true;
            }
            notifyDataSetChanged();
            return;
        }
        // Single mode selects without redrawing and leaves the next step to the listener, which
        // also receives the pinyin.
        GroupSelectState.select(user);
        user.isSelect = true;
        contactItemListener.onItemClick(position, user, realName, user.getPinyin());
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
