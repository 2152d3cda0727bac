/*
 * RecyclerView decoration that reserves a gap after each row but the last, then paints a filled
 * rectangle into that gap. getItemOffsets and onDraw both use isLast, so space and line appear
 * together. Orientation 1 puts the gap below rows; any other value puts it to their right.
 */
package com.telnevio.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of the given thickness and colour after every row but the last (below it for a
 * vertical list, orientation 1; to its right for a horizontal one, orientation 0).
 */
public class LineDividerDecoration extends RecyclerView.ItemDecoration {

    protected final int orientation;
    protected final int dividerHeight;
    /**
     * Fill style with antialiasing paints the solid bar in the colour from the constructor.
     */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Space left free at the start of each line (left of a vertical list's lines). */
    protected int dividerMargin;

    public LineDividerDecoration(Context context, int orientation, int dividerHeight, int dividerColor) {
        this.orientation = orientation;
        this.dividerHeight = dividerHeight;
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * With no adapter, every row counts as last, so nothing is reserved or drawn.
     */
    private boolean isLast(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return adapter == null || position == adapter.getItemCount() - 1;
    }

    /**
     * Reserving dividerHeight here makes room for the bar that onDraw paints in the same spot.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == 1) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    /**
     * Only the attached children are visited, so bars are drawn just for the rows on screen.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == 1) {
                // The bar starts just past the child's bottom margin, inside the reserved gap. For
                // a bottom of 200, a bottom margin of 8 and a height of 2, it covers y 208 to 210.
                // It runs from the left padding plus dividerMargin (0 unless set) to the right
                // padding edge.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft() + dividerMargin, top,
                        parent.getWidth() - parent.getPaddingRight(), top + dividerHeight, paint);
            } else {
                // The horizontal case mirrors this. For a right edge of 300, a right margin of 4
                // and a height of 2, the bar covers x 304 to 306.
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop() + dividerMargin, left + dividerHeight,
                        parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
