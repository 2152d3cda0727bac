/*
 * Shows group members as a grid of avatar-and-name cells, where a member of type 1 is drawn as an
 * add icon with no name. setData replaces the adapter's own list and redraws everything.
 * onCreateViewHolder builds each cell in code and onBindViewHolder fills it from the list. A click
 * reports the row's current position and the member bound to it to the optional
 * OnHeadClickListener.
 */
package com.nordevan.pellaro.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.cache.model.AvatarCache;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.utils.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 群设置页顶部的成员头像格子；类型 1 的项是"加成员"按钮.
 */
public class GroupMemberHeadAdapter extends RecyclerView.Adapter<GroupMemberHeadAdapter.Holder> {

    private final Context context;
    /**
     * This is the adapter's own list, filled by setData, so later changes to the caller's list do
     * not show until setData is called again.
     */
    private final List<Group.FrontUser> data = new ArrayList<>();
    private OnHeadClickListener onHeadClickListener;

    public interface OnHeadClickListener {
        void onHeadClick(int position, Group.FrontUser user);
    }

    public GroupMemberHeadAdapter(Context context) {
        this.context = context;
    }

    public void setOnHeadClickListener(OnHeadClickListener listener) {
        this.onHeadClickListener = listener;
    }

    /**
     * A null list empties the grid. notifyDataSetChanged rebinds every cell, since no finer change
     * is worked out.
     */
    public void setData(List<Group.FrontUser> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are built in code, not inflated: a vertical stack of a 45dp avatar over a name
        // held to 56dp wide, on one line and cut with an ellipsis.
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, dp(8), 0, dp(8));
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView avatar = new ImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(avatar, new LinearLayout.LayoutParams(dp(45), dp(45)));
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setTextColor(Color.parseColor("#666666"));
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(56), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(4);
        cell.addView(name, params);
        return new Holder(cell, avatar, name);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Group.FrontUser user = data.get(position);
        // Cells are recycled, so both branches set the name text. The type 1 branch clears it so
        // that a reused cell does not keep an earlier member's name.
        if (user.getType() == 1) {
            holder.avatar.setImageResource(R.drawable.ic_complaint_add);
            holder.name.setText("");
        } else {
            holder.name.setText(user.getUser_group_name());
            // The loader gets the cached avatar for the member's code, the member's name, and a
            // default image resource picked from the code.
            AvatarLoader.loadAvatar(context, holder.avatar, AvatarCache.getUserAvatar(user.getCode()),
                    user.getUser_group_name(), AvatarLoader.getDefaultAvatarResId(context, user.getCode()));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the row may have moved since binding.
                // It is -1 (NO_POSITION) while the row is removed or awaiting layout, and then the
                // callback is skipped.
                int pos = holder.getAdapterPosition();
                if (onHeadClickListener != null && pos >= 0) {
                    onHeadClickListener.onHeadClick(pos, user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Converts dp to pixels and truncates, so 45dp at density 1.5 gives 67.5, stored as 67.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        Holder(View itemView, ImageView avatar, TextView name) {
            super(itemView);
            this.avatar = avatar;
            this.name = name;
        }
    }
}
