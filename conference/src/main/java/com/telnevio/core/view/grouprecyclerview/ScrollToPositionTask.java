/*
 * Runnable that, when run, calls moveToPosition on the given GroupRecyclerView with the stored
 * position, so the call can be posted to run later.
 */
package com.telnevio.core.view.grouprecyclerview;

class ScrollToPositionTask implements Runnable {

    final GroupRecyclerView view;
    final int position;

    ScrollToPositionTask(GroupRecyclerView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        view.moveToPosition(position);
    }
}
