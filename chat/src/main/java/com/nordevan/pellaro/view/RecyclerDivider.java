/*
 * Reserves a gap below each RecyclerView child (VERTICAL) or to its right (any other orientation
 * value) and paints a drawable into that gap. getItemOffsets and onDraw both use size() and
 * isLast. As a result, the reserved gap and the drawn line have the same thickness, and both skip
 * the last adapter item when showLastDivider is false.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider drawn between the rows of a RecyclerView (1 = vertical list: a line under each row, 0 = horizontal: a line
 * right of each column), optionally not after the last row.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Drawable divider;
    private final int orientation;
    private boolean showLastDivider = true;

    public RecyclerDivider(Context context, int orientation, int drawableRes) {
        this.orientation = orientation;
        this.divider = ContextCompat.getDrawable(context, drawableRes);
    }

    public void setShowLastDivider(boolean show) {
        this.showLastDivider = show;
    }

    private int size() {
        if (divider == null) {
            return 0;
        }
        int s = orientation == VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // A drawable with no intrinsic size, such as a ColorDrawable reporting -1, still gets a 1
        // px line. A null drawable reserves no space at all.
        return s > 0 ? s : 1;
    }

    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Compares the adapter position, not the child index. With 5 items only position 4 counts
        // as last, and with no adapter nothing does.
        return adapter != null && position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Zero offsets here keep the gap and the drawn line in step, since onDraw skips the same
        // child.
        if (!showLastDivider && isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no drawable, size() already reserved nothing, so there is nothing to paint.
        if (divider == null) {
            return;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (!showLastDivider && isLast(child, parent)) {
                continue;
            }
            if (orientation == VERTICAL) {
                int top = child.getBottom();
                // The line starts at the child's bottom edge, inside the gap reserved by
                // getItemOffsets, and spans between the parent's left and right padding.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size());
            } else {
                int left = child.getRight();
                divider.setBounds(left, parent.getPaddingTop(), left + size(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
