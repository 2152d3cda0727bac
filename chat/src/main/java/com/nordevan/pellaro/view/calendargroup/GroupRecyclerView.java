package com.nordevan.pellaro.view.calendargroup;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView whose rows fall into groups (days of meetings, of calendar events); its adapter
 * tells the group of each row through {@link GroupProvider}, and group-header decorations read it.
 */
public class GroupRecyclerView extends RecyclerView {

    /** Implemented by the adapter of a grouped list. */
    public interface GroupProvider {
        /** True when the row starts a group (a header is drawn above it). */
        boolean isGroupStart(int position);

        /** Title of the group the row belongs to. */
        String getGroupTitle(int position);
    }

    public GroupRecyclerView(Context context) {
        super(context);
    }

    public GroupRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addGroupItemDecoration(ItemDecoration decoration) {
        addItemDecoration(decoration);
    }

    /** Rebuilds the group headers after the adapter's data changed. */
    public void refreshGroups() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        invalidateItemDecorations();
    }

    public void notifyDataSetChanged() {
        refreshGroups();
    }

    public void moveToPosition(int position) {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }

    public void smoothMoveToPosition(int position) {
        smoothScrollToPosition(position);
    }
}
