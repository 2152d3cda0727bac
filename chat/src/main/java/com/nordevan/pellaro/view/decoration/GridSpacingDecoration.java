/*
 * Gives each cell of a grid offsets that make all columns the same width while leaving equal gaps
 * between them. The column comes from the adapter position modulo spanCount, and the spacing is
 * converted from dp for each view.
 */
package com.nordevan.pellaro.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Even spacing between the cells of a grid (spacing in dp; includeEdge also spaces the outer edges).
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacingDp;
    private final boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacingDp, boolean includeEdge) {
        // A span count below 1 becomes 1, which keeps the modulo and divisions below from failing
        // on zero.
        this.spanCount = Math.max(1, spanCount);
        this.spacingDp = spacingDp;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                view.getResources().getDisplayMetrics());
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        // Assumes each item takes one column, so position 7 with 3 columns is column 1.
        int column = position % spanCount;
        if (includeEdge) {
            // With 3 columns and 30 px, left/right are 30/10, 20/20 and 10/30. That is 40 px per
            // cell, with 30 px gaps between cells.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Top spacing goes only on the first row, and the bottom spacing on every row makes
            // the gaps below.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges, 3 columns at 30 px give 0/20, 10/10 and 20/0. That is 20 px per cell,
            // with 30 px gaps between cells and none on the outer sides.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Rows after the first get top spacing, which forms the gap between rows.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
