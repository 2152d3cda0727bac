/*
 * Reserves space after each RecyclerView row and paints a divider into that space. The divider is
 * either a drawable or a filled rectangle of a given colour and size. getItemOffsets makes the gap
 * and onDraw fills it, so both must use the same size. Turning off the last divider removes both
 * the gap and the line for the final adapter item. Several setters are aliases that write the same
 * field.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines between the rows of a RecyclerView: from a drawable, or of a given height and colour;
 * orientation 1 = vertical list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private Drawable divider;
    private Paint paint;
    private int size;
    private int leftMargin;
    private boolean showLastDivider = true;
    private boolean drawEdges = true;

    /** A divider drawn with the drawable resource. */
    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        this.orientation = orientation;
        divider = ContextCompat.getDrawable(context, drawableRes);
        // Uses the drawable's height for vertical lists and its width otherwise, with a floor of 1
        // px. A drawable with no intrinsic size reports -1, which becomes 1.
        size = divider == null ? 1 : Math.max(1, orientation == VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth());
    }

    /** A divider of the given height (px) and colour. */
    public DividerItemDecoration(Context context, int orientation, int height, int color) {
        this.orientation = orientation;
        // Heights of 0 or below become 1, so the gap and line are never empty.
        size = Math.max(1, height);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
    }

    public void setShowLastDivider(boolean show) {
        showLastDivider = show;
    }

    public void setDrawLastDivider(boolean show) {
        showLastDivider = show;
    }

    public void setDrawLastItem(boolean show) {
        showLastDivider = show;
    }

    /** Whether the divider spans the margins too. */
    public void setDrawEdges(boolean edges) {
        drawEdges = edges;
    }

    public void setLeftMargin(int margin) {
        leftMargin = margin;
    }

    public void setLeftOffset(int offset) {
        leftMargin = offset;
    }

    private boolean isLast(View view, RecyclerView parent) {
        int pos = parent.getChildAdapterPosition(view);
        // Tests the adapter position, not the child index, so only the true last item matches, not
        // just the last one on screen.
        return parent.getAdapter() != null && pos == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!showLastDivider && isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        if (orientation == VERTICAL) {
            // Vertical lists get the gap below each row; horizontal lists get it to the right.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (!showLastDivider && isLast(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left;
            int top;
            int right;
            int bottom;
            if (orientation == VERTICAL) {
                // With drawEdges the line runs across the parent's padded width; otherwise it runs
                // across the child only. Example: padding 0, width 360, leftMargin 16 gives x 16
                // to 360. leftMargin moves only the start.
                left = (drawEdges ? parent.getPaddingLeft() : child.getLeft()) + leftMargin;
                right = drawEdges ? parent.getWidth() - parent.getPaddingRight() : child.getRight();
                // Starts below the child's bottom margin, matching the gap that getItemOffsets
                // added after it.
                top = child.getBottom() + lp.bottomMargin;
                bottom = top + size;
            } else {
                // Horizontal lines always span the padded height; drawEdges and leftMargin are not
                // used here.
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                left = child.getRight() + lp.rightMargin;
                right = left + size;
            }
            // A drawable wins when both exist; each constructor sets only one of the two.
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            } else if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
