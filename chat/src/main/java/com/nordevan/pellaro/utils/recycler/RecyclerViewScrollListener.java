package com.nordevan.pellaro.utils.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Tells when a list was scrolled near its end (threshold rows before the last), at most once per
 * new item count, so the page can load more.
 */
public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Told when the list nears its end (onScrollToEnd) and of every scroll (onScrolled); pages
     * subclass it and override what they need.
     */
    public static class ScrollToEndListener {
        public void onScrollToEnd(int itemCount, int totalCount) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    private final int threshold;
    private final int pageSize;
    private ScrollToEndListener listener;
    private int lastNotifiedCount = -1;

    public RecyclerViewScrollListener(RecyclerView recyclerView, int threshold, int pageSize) {
        this.threshold = threshold;
        this.pageSize = pageSize;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(this);
        }
    }

    public RecyclerViewScrollListener setOnScrollToEndListener(ScrollToEndListener listener) {
        this.listener = listener;
        return this;
    }

    public RecyclerViewScrollListener setScrollToEndListener(ScrollToEndListener listener) {
        return setOnScrollToEndListener(listener);
    }

    /** Forget the last notification (after a refresh). */
    public void reset() {
        lastNotifiedCount = -1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (listener != null) {
            listener.onScrolled(recyclerView, dx, dy);
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager) || listener == null || dy <= 0) {
            return;
        }
        int total = lm.getItemCount();
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (total > 0 && last >= total - 1 - threshold && total != lastNotifiedCount) {
            lastNotifiedCount = total;
            listener.onScrollToEnd(pageSize, total);
        }
    }
}
