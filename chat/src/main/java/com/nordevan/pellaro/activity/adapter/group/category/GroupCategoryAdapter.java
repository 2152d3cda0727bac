package com.nordevan.pellaro.activity.adapter.group.category;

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
import android.widget.ListView;
import android.widget.TextView;

import com.pellaro.commonlib.views.SwipeMenuLayout;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.database.biz.pojo.category.GroupCategoryCommonPojo;
import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 群列表 / 分类页的列表：分类和群混排。编辑模式下左滑出现"移出"按钮.
 */
public class GroupCategoryAdapter extends BaseAdapter {

    private final Context context;
    private final ListView listView;
    private final List<GroupCategoryCommonPojo> data = new ArrayList<>();
    private boolean editMode = true;
    private GroupCategoryAdapterListener listener;

    /**
     * 各界面只实现自己用到的回调.
     */
    public interface GroupCategoryAdapterListener {
        default void onItemClick(GroupCategoryCommonPojo pojo, int position) {
        }

        default void onItemLongClick(GroupCategoryCommonPojo pojo, int position) {
        }

        default void onItemDelete(GroupCategoryCommonPojo pojo, int position) {
        }

        default void onSwipeMenuOpen(SwipeMenuLayout swipeMenuLayout) {
        }

        default void onSwipeMenuReady(SwipeMenuLayout layout) {
        }
    }

    public GroupCategoryAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setListener(GroupCategoryAdapterListener listener) {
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

    /** 用 id 相同的新数据替换一项并刷新. */
    public void updateData(GroupCategoryCommonPojo pojo) {
        updateItem(pojo);
    }

    public void updateItem(GroupCategoryCommonPojo pojo) {
        if (pojo == null || pojo.getId() == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            if (pojo.getId().equals(data.get(i).getId()) && pojo.isGroup() == data.get(i).isGroup()) {
                data.set(i, pojo);
                notifyDataSetChanged();
                return;
            }
        }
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
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = holder.build();
        } else {
            holder = (Holder) convertView.getTag();
        }
        final GroupCategoryCommonPojo pojo = data.get(position);
        holder.bind(pojo, position);
        return convertView;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private class Holder {
        SwipeMenuLayout root;
        ImageView avatar;
        TextView name;
        TextView delete;

        View build() {
            root = new SwipeMenuLayout(context);
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.setPadding(dp(15), 0, dp(15), 0);
            content.setBackgroundColor(Color.WHITE);
            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            content.addView(avatar, new LinearLayout.LayoutParams(dp(40), dp(40)));
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(Color.parseColor("#333333"));
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            nameParams.leftMargin = dp(12);
            content.addView(name, nameParams);
            root.addView(content, new SwipeMenuLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
            delete = new TextView(context);
            delete.setText(R.string.remove);
            delete.setGravity(Gravity.CENTER);
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(Color.parseColor("#FF3B30"));
            root.addView(delete, new SwipeMenuLayout.LayoutParams(dp(80), dp(60)));
            root.setTag(this);
            return root;
        }

        void bind(final GroupCategoryCommonPojo pojo, final int position) {
            if (pojo.isGroup()) {
                name.setText(pojo.getName());
                AvatarLoader.loadImage(avatar, pojo.getHeadurl(), R.drawable.ic_default_set_group_logo);
            } else {
                name.setText(pojo.getCateContainsNumberName());
                avatar.setImageResource(R.drawable.ic_default_set_group_logo);
            }
            // 只有编辑模式下的群可以移出分类
            boolean canDelete = editMode && pojo.isGroup();
            delete.setVisibility(canDelete ? View.VISIBLE : View.GONE);
            root.closeMenu();
            root.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (root.isMenuOpen()) {
                        root.closeMenu();
                        return;
                    }
                    if (listener != null) {
                        listener.onItemClick(pojo, position);
                    }
                }
            });
            root.getChildAt(0).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(pojo, position);
                        if (delete.getVisibility() == View.VISIBLE) {
                            root.openMenu();
                            listener.onSwipeMenuOpen(root);
                        }
                    }
                    return true;
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    root.closeMenu();
                    if (listener != null) {
                        listener.onItemDelete(pojo, position);
                    }
                }
            });
            if (listener != null) {
                listener.onSwipeMenuReady(root);
            }
        }
    }
}
