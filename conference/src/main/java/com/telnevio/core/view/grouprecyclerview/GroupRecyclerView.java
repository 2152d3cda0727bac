package com.telnevio.core.view.grouprecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView of an ExpandableGroupAdapter whose StickyHeaderDecorations draw a header above the
 * first row of each group; scrollToPosition brings a row (with its header) to the top.
 */
public class GroupRecyclerView extends RecyclerView {

    /** Set when the target row was below the screen: the next scroll callback finishes the move. */
    boolean pendingScroll;
    int pendingScrollPosition;

    public GroupRecyclerView(Context context) {
        this(context, null);
    }

    public GroupRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new GroupScrollListener(this));
    }

    /**
     * Recomputes where each group starts from the adapter's groups and redraws the headers; call
     * after the adapter's data changed.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void refreshGroups() {
        RecyclerView.Adapter adapter = getAdapter();
        ExpandableGroupAdapter groupAdapter = adapter instanceof ExpandableGroupAdapter ? (ExpandableGroupAdapter) adapter : null;
        for (int i = 0; i < getItemDecorationCount(); i++) {
            RecyclerView.ItemDecoration decoration = getItemDecorationAt(i);
            if (decoration instanceof StickyHeaderDecoration) {
                ((StickyHeaderDecoration) decoration).setGroupData(groupAdapter);
            }
        }
        invalidateItemDecorations();
    }

    /** Scrolls once the current layout pass is done, so the row ends at the top. */
    @Override
    public void scrollToPosition(int position) {
        post(new ScrollToPositionTask(this, position));
    }

    /**
     * Puts the row at position (and the header space above it) at the top: above the screen it is
     * scrolled to directly, on screen scrolled by its offset, below the screen first brought into
     * view and then finished from the scroll listener.
     */
    void moveToPosition(int position) {
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            super.scrollToPosition(position);
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        if (position <= first) {
            super.scrollToPosition(position);
        } else if (position <= last) {
            View child = getChildAt(position - first);
            if (child != null) {
                scrollBy(0, manager.getDecoratedTop(child) - getPaddingTop());
            }
        } else {
            super.scrollToPosition(position);
            pendingScrollPosition = position;
            pendingScroll = true;
        }
    }
}
