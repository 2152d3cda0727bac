/*
 * Builds list rows in code for a mix of groups and categories. A group row shows a check box, an
 * avatar and a name, while a category row hides the check box and shows a fixed icon with its
 * count-bearing name. A tap on a group row first updates the shared GroupSelectState and each
 * item's isSelect flag through toggleGroup. Every tap, on a group or a category, then goes to the
 * listener with its position. Callers fill the list through clearData and addData, and neither
 * method calls notifyDataSetChanged, so the view refreshes only when a caller or toggleGroup
 * notifies it.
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

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选群页面的列表：群带勾选框（isSelect），点击群即选中（GroupSelectState），分类点击进入下一级.
 */
public class SelectGroupCategoryAdapter extends BaseAdapter {

    private final Context context;
    /**
     * getData returns this same instance, not a copy, so changes a caller makes through it show up
     * here directly.
     */
    private final List<GroupCategoryCommonPojo> data = new ArrayList<>();
    private SelectGroupCategoryAdapterListener listener;

    public interface SelectGroupCategoryAdapterListener {
        void onItemClick(int pos, GroupCategoryCommonPojo items);
    }

    public SelectGroupCategoryAdapter(Context context) {
        this.context = context;
    }

    public void setListener(SelectGroupCategoryAdapterListener listener) {
        this.listener = listener;
    }

    public void clearData() {
        data.clear();
    }

    public void addData(List<GroupCategoryCommonPojo> list) {
        if (list != null) {
            data.addAll(list);
        }
    }

    public List<GroupCategoryCommonPojo> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GroupCategoryCommonPojo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        CheckBox check;
        ImageView avatar;
        TextView name;
        if (convertView == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(15), 0, dp(15), 0);
            row.setBackgroundColor(Color.WHITE);
            // AbsListView.LayoutParams is used because the row is a direct child of the list,
            // giving every row a fixed 60dp height.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
            check = new CheckBox(context);
            // The check box is neither clickable nor focusable, so a tap reaches the row's
            // listener and the box only mirrors isSelect.
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check);
            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatar, new LinearLayout.LayoutParams(dp(40), dp(40)));
            name = new TextView(context);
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
        // Children are read back by index in the order they were added (box, avatar, name), so new
        // and recycled rows take the same path; reordering the addView calls would break these
        // casts.
        check = (CheckBox) row.getChildAt(0);
        avatar = (ImageView) row.getChildAt(1);
        name = (TextView) row.getChildAt(2);
        final GroupCategoryCommonPojo pojo = data.get(position);
        if (pojo.isGroup()) {
            check.setVisibility(View.VISIBLE);
            // The box shows pojo.isSelect rather than asking GroupSelectState, so toggleGroup must
            // keep these flags in step with the shared state.
            check.setChecked(pojo.isSelect);
            name.setText(pojo.getName());
            AvatarLoader.loadImage(avatar, pojo.getHeadurl(), R.drawable.ic_default_set_group_logo);
        } else {
            check.setVisibility(View.GONE);
            name.setText(pojo.getCateContainsNumberName());
            avatar.setImageResource(R.drawable.ic_default_set_group_logo);
        }
        // A new listener is set on each bind so that it captures this row's own pojo and position;
        // a recycled row then never acts on its previous item.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pojo.isGroup()) {
                    // Category rows skip selection and only reach the listener.
                    toggleGroup(pojo);
                }
                if (listener != null) {
                    listener.onItemClick(position, pojo);
                }
            }
        });
        return convertView;
    }

    /**
     * 选中 / 取消一个群（共享的选择状态 GroupSelectState，以群 id 为 code）；单选模式下选中即替换原有选择.
     */
    private void toggleGroup(GroupCategoryCommonPojo pojo) {
        String groupId = pojo.getId();
        // A group with no id, or one GroupSelectState marks as not selectable, is ignored with no
        // state change and no redraw.
        if (groupId == null || !GroupSelectState.isSelectable(groupId)) {
            return;
        }
        // Only in multi-select does a second tap on a selected group remove it; in single-select a
        // tap on the selected group just selects it again.
        if (GroupSelectState.isMultiSelect() && GroupSelectState.isSelected(groupId)) {
            GroupSelectState.deselect(groupId);
            pojo.isSelect = false;
        } else {
            // The group is stored in the shared state as a User whose code is the group id, whose
            // username is the group name and whose isGroup is 1.
            User group = new User();
            group.setCode(groupId);
            group.setUsername(pojo.getName());
            group.isGroup = 1;
            GroupSelectState.select(group);
            if (!GroupSelectState.isMultiSelect()) {
                // In single-select every flag in this adapter is cleared before the tapped one is
                // set, so exactly one box shows checked here.
                for (GroupCategoryCommonPojo item : data) {
                    item.isSelect = false;
                }
            }
            pojo.isSelect = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Converts dp to pixels with the current display metrics and truncates, e.g. 15dp at density
     * 2.0 gives 30 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
