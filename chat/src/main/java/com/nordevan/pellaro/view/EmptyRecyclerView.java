/*
 * A RecyclerView that shows either itself or a separate empty view, depending on the adapter's
 * item count. setAdapter moves a private data observer from the old adapter to the new one.
 * updateEmptyView runs from that observer, from setAdapter and from setEmptyView; it shows exactly
 * one of the two views and tells the OnEmptyViewShowListener which one. Nothing changes until both
 * an empty view and an adapter are set.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 当Adapter数据为空时展示EmptyView
 */
public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;
    private OnEmptyViewShowListener emptyViewShowListener;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Full changes, inserts and removals trigger an update. Range-changed and moved events are not
     * handled, since they leave the count the same.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    private void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            // Zero items show the empty view and hide the list; one or more items do the reverse.
            boolean isShowEmpty = getItemCount() == 0;
            emptyView.setVisibility(isShowEmpty ? View.VISIBLE : View.GONE);
            this.setVisibility(isShowEmpty ? View.GONE : View.VISIBLE);

            if (emptyViewShowListener != null) {
                // The listener is called on every update, even when the visible view stays the
                // same.
                emptyViewShowListener.onEmptyViewShow(isShowEmpty);
            }
        }
    }

    public int getItemCount() {
        // This needs an adapter; updateEmptyView calls it only after a null check.
        return getAdapter().getItemCount();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        final RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // The observer is removed from the old adapter first, so a replaced adapter no longer
            // drives the empty view.
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        // For a null adapter nothing is registered, and the update below does nothing.
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // The views are updated at once for the new adapter's current count.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // The new view is set to match the current count; with no adapter yet it is left
        // untouched.
        updateEmptyView();
    }

    public void setOnEmptyViewShowListener(OnEmptyViewShowListener emptyViewShowListener) {
        this.emptyViewShowListener = emptyViewShowListener;
    }

    public interface OnEmptyViewShowListener {
        void onEmptyViewShow(boolean isShow);
    }

    /** Same as addItemDecoration. */
    public void addDividerDecoration(RecyclerView.ItemDecoration decoration) {
        addItemDecoration(decoration);
    }
}
