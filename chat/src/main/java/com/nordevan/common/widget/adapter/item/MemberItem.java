/*
 * Row for one member: a horizontal LinearLayout with an avatar, a name that takes the remaining
 * width, and a label at the end. getView builds the row in code and reuses a recycled row only
 * when its tag is this class, then fills the three children by index from ItemData. The avatar
 * comes from AvatarLoader, with the User's avatar and code when extra is a User and the display
 * name otherwise.
 */
package com.nordevan.common.widget.adapter.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.common.widget.adapter.ListItem;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.utils.AvatarLoader;

/**
 * 成员行：头像、名称和标签（群主 / 管理员）.
 */
public class MemberItem implements ListItem {

    /**
     * Every member row shares this view type, so the adapter recycles their views only among
     * themselves.
     */
    public static final int VIEW_TYPE = 1;

    private final ItemData data;

    public MemberItem(ItemData data) {
        this.data = data;
    }

    public ItemData getData() {
        return data;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        LinearLayout row;
        // The class tag marks rows built here, so a LinearLayout from another row type is not
        // reused.
        if (convertView instanceof LinearLayout && convertView.getTag() == MemberItem.class) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setTag(MemberItem.class);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setBackgroundColor(Color.WHITE);
            int pad = dp(context, 15);
            row.setPadding(pad, 0, pad, 0);
            // AbsListView.LayoutParams are needed because the row is a direct child of a list; the
            // height is fixed at 56 dp.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 56)));
            ImageView avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatar, new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36)));
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.parseColor("#333333"));
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            // Width 0 with weight 1 lets the name fill the space between avatar and label, so a
            // long name ends in an ellipsis instead of pushing the label out.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.leftMargin = dp(context, 12);
            row.addView(name, params);
            TextView label = new TextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setTextColor(Color.parseColor("#999999"));
            row.addView(label);
        }
        // Children are read by position, so the order avatar, name, label used when building must
        // stay the same.
        ImageView avatar = (ImageView) row.getChildAt(0);
        TextView name = (TextView) row.getChildAt(1);
        TextView label = (TextView) row.getChildAt(2);
        name.setText(data.getName());
        // A null label becomes empty text, so a reused row does not keep the previous row's label.
        label.setText(data.getLabel() == null ? "" : data.getLabel());
        Object extra = data.getExtra();
        // The default avatar is picked from the user's code when extra is a User, and from the
        // name otherwise.
        if (extra instanceof User) {
            User user = (User) extra;
            AvatarLoader.loadAvatar(context, avatar, user.getAvatar(), data.getName(),
                    AvatarLoader.getDefaultAvatarResId(context, user.getCode()));
        } else {
            AvatarLoader.loadAvatar(context, avatar, null, data.getName(), AvatarLoader.getDefaultAvatarResId(context, data.getName()));
        }
        return row;
    }

    private static int dp(Context context, int value) {
        // Converts dp to pixels and truncates; e.g. 56 dp at density 2.0 gives 112 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * 行的数据：显示名、标签和附带的对象（通常是 User）.
     */
    public static class ItemData {
        /**
         * The fields stay mutable; a change shows on the next getView for this item.
         */
        private String name;
        private String label;
        private Object extra;

        public ItemData(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }
    }
}
