/*
 * Keeps one group's apps in its own list and binds them as grid cells with an icon, a name and a
 * remove badge. A drag helper calls onItemMove for each step, which reorders the list by adjacent
 * swaps and marks it moved; onItemDragEnd then reports the final order once through
 * OnGroupChangeListener. The remove badge takes the app out of the list and reports it through
 * OnAppDeleteListener. dragEnabled both turns on edit mode for the drag helper and shows the
 * badges, but only on the next bind.
 */
package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordevan.pellaro.retorfit.entity.App;
import com.nordevan.pellaro.view.drag.ItemDragCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One group's apps on the workbench grid: icon and name; a tap opens a web app (one with a link)
 * through onAppClick and a built-in app (no link) through onAppLongClick. In edit mode the apps can be dragged into a new order and each has a
 * remove badge.
 */
public class AppsGroupAdapter extends RecyclerView.Adapter<AppsGroupAdapter.AppHolder> implements ItemDragCallback.ItemDragListener {

    public interface OnGroupChangeListener {
        /**
         * Receives the group id and a copy of the apps in their new order.
         */
        void onGroupChange(String groupId, List<App> newAppList);
    }

    public interface OnAppClickListener {
        void onAppClick(App app);

        void onAppLongClick(App app);
    }

    public interface OnAppDeleteListener {
        /**
         * position is the index the app had before it was removed.
         */
        void onAppDelete(String groupId, App app, int position);
    }

    private final Context context;
    private final List<App> data = new ArrayList<>();
    private String groupId;
    private boolean dragEnabled;
    /**
     * Set by every accepted onItemMove and cleared by onItemDragEnd, so a drag that moves nothing
     * reports nothing.
     */
    private boolean moved;
    private OnGroupChangeListener groupChangeListener;
    private OnAppClickListener appClickListener;
    private OnAppDeleteListener appDeleteListener;

    public AppsGroupAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not rebind; the badges and tap handling follow the new value once the caller refreshes
     * the grid.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setOnGroupChangeListener(OnGroupChangeListener listener) {
        this.groupChangeListener = listener;
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.appClickListener = listener;
    }

    public void setOnAppDeleteListener(OnAppDeleteListener listener) {
        this.appDeleteListener = listener;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    /** Holds a copy of the list; the grid is refreshed by the caller. */
    public void setData(List<App> apps) {
        data.clear();
        if (apps != null) {
            data.addAll(apps);
        }
    }

    /** The apps in their current order (a copy). */
    public List<App> getData() {
        return new ArrayList<>(data);
    }

    @Override
    public boolean onItemMove(int from, int to) {
        // An index outside the list rejects the move and leaves the order unchanged.
        if (from < 0 || to < 0 || from >= data.size() || to >= data.size()) {
            return false;
        }
        // Adjacent swaps carry the item to its new place: from 1 to 3 swaps 1 with 2 and then 2
        // with 3, so the item ends at 3 and the two after it shift up by one, as
        // notifyItemMoved(from, to) describes.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        moved = true;
        notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onItemDragEnd() {
        // Many moves during one drag give a single callback with the final order.
        if (moved && groupChangeListener != null) {
            groupChangeListener.onGroupChange(groupId, getData());
        }
        // Reset even without a listener, so the next drag starts clean.
        moved = false;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Density turns the 44dp icon and 18dp badge into pixels.
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(context);
        int size = (int) (44 * density);
        column.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setTextColor(Color.DKGRAY);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        column.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView delete = new TextView(context);
        delete.setText("-");
        delete.setTextColor(Color.WHITE);
        delete.setGravity(Gravity.CENTER);
        delete.setBackgroundColor(Color.RED);
        int badge = (int) (18 * density);
        // Placed at the top end of the FrameLayout, so the badge overlays the icon's corner.
        root.addView(delete, new FrameLayout.LayoutParams(badge, badge, Gravity.TOP | Gravity.END));
        return new AppHolder(root, icon, name, delete);
    }

    @Override
    public void onBindViewHolder(final AppHolder holder, int position) {
        final App app = data.get(position);
        holder.name.setText(app.getName());
        // clear cancels an earlier Glide request on a recycled holder, so an old icon cannot
        // arrive after the default image is set.
        if (!TextUtils.isEmpty(app.getIcon())) {
            Glide.with(context).load(app.getIcon()).into(holder.icon);
        } else {
            Glide.with(context).clear(holder.icon);
            holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        holder.delete.setVisibility(dragEnabled ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current position at click time, not the bound one, because
                // drags may have moved the item; a negative value means the holder is no longer
                // bound.
                int pos = holder.getAdapterPosition();
                if (pos < 0 || pos >= data.size()) {
                    return;
                }
                App removed = data.remove(pos);
                if (appDeleteListener != null) {
                    appDeleteListener.onAppDelete(groupId, removed, pos);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing in edit mode or without a listener.
                if (dragEnabled || appClickListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(app.getLink())) {
                    appClickListener.onAppLongClick(app);
                } else {
                    appClickListener.onAppClick(app);
                }
            }
        });
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView delete;

        AppHolder(View itemView, ImageView icon, TextView name, TextView delete) {
            super(itemView);
            this.icon = icon;
            this.name = name;
            this.delete = delete;
        }
    }
}
