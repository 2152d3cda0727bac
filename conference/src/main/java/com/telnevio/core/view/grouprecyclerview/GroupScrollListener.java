/*
 * Carries out a scroll that the owning GroupRecyclerView left pending: on the next scroll callback
 * it clears the owner's pendingScroll flag and moves to pendingScrollPosition, so those two owner
 * fields are the state both classes share.
 */
package com.telnevio.core.view.grouprecyclerview;

import androidx.recyclerview.widget.RecyclerView;

import com.telnevio.core.utils.Logger;

/**
 * 滚动监听
 */
class GroupScrollListener extends RecyclerView.OnScrollListener {

    final GroupRecyclerView owner;

    GroupScrollListener(GroupRecyclerView view) {
        owner = view;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Logs on every scroll callback.
        Logger.debug("GroupRecyclerView", "OnScrollListener onScrolled dx=" + dx + ",dy=" + dy);
        // 若有待处理的滚动，清除标记并滚动到记录的位置
        if (owner.pendingScroll) {
            // Cleared before moving, so any scroll callback that the move itself triggers finds
            // nothing pending and does not move again.
            owner.pendingScroll = false;
            owner.moveToPosition(owner.pendingScrollPosition);
        }
    }
}
