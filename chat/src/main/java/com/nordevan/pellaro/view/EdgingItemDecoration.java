/*
 * Gives every RecyclerView item an equal border on all four sides and fills that border with one
 * colour. getItemOffsets reserves the space and onDraw paints it, both with edgingSize, so between
 * two neighbours the two borders meet and form a line twice as wide.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 给每个网格项四周留出并画出边线的分隔装饰.
 */
public class EdgingItemDecoration extends RecyclerView.ItemDecoration {

    private final int edgingSize;
    private final Paint paint = new Paint();

    public EdgingItemDecoration(Context context, int edgingSize, int colorRes) {
        this.edgingSize = edgingSize;
        paint.setColor(ContextCompat.getColor(context, colorRes));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: edgingSize 4 adds 4 px on each side, so items next to each other sit 8 px
        // apart.
        outRect.set(edgingSize, edgingSize, edgingSize, edgingSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int left = child.getLeft() - edgingSize;
            int top = child.getTop() - edgingSize;
            int right = child.getRight() + edgingSize;
            int bottom = child.getBottom() + edgingSize;
            // The top and bottom strips cover the full width, corners included. The side strips
            // below cover only the child's height, so no corner is painted twice. Example: size 4,
            // child at 10,10 to 50,50 gives a top strip from 6,6 to 54,10.
            c.drawRect(left, top, right, child.getTop(), paint);
            c.drawRect(left, child.getBottom(), right, bottom, paint);
            c.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), paint);
        }
    }
}
