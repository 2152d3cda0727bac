/*
 * Adapts a PageAdapter to the parent drag callback: each move it reports is passed to
 * adapter.movePage and always accepted, dragging is always on, and the end of a drag does nothing
 * here.
 */
package com.nordevan.pellaro.view.touch;

import com.tordenor.file.adapter.PageAdapter;

/** Long-press drag to reorder the pages of the grid (no swipe). */
public class ItemDragCallback extends com.nordevan.pellaro.view.drag.ItemDragCallback {

    public ItemDragCallback(final PageAdapter adapter) {
        super(new ItemDragListener() {
            @Override
            public boolean onItemMove(int from, int to) {
                adapter.movePage(from, to);
                return true;
            }

            @Override
            public void onItemDragEnd() {
            }

            @Override
            public boolean isDragEnabled() {
                return true;
            }
        });
    }
}
