/*
 * A LinearLayoutManager whose onMeasure sizes the RecyclerView to its content. Every item is
 * measured once through the recycler with unspecified specs. Sizes along the orientation are
 * summed, and across it the first item's size is used. A parent spec in EXACTLY mode replaces
 * either result. measuredDimension is a scratch array written by measureScrapChild and read right
 * after each call.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义适配RecycleView的LinearLayoutManager,此LinearLayoutManager是用来解决原生的
 * LinearLayoutManager无法根据内容进行动态调整高度的问题:
 * <p/>
 * 通过复写LinearLayoutManager的onMeasure()方法实现,实现完成后,RecycleView的 layout_height
 * 即可使用warp_content解决掉在他父布局中因为测量方法而无法实现自适应机能问题。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "FullyLinearLayoutManager";
    /**
     * Index 0 is width and index 1 is height, both including margins; values persist between
     * calls.
     */
    private int[] measuredDimension = new int[2];

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FullyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 测量指定位置子view的宽高（含外边距）
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
            int heightSpec, int[] measuredDimension) {
        try {
            // Obtains a bound view for the position; recycleView hands it back after measuring.
            View view = recycler.getViewForPosition(position);
            if (null != view) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Builds child specs the way ViewGroup does, from the parent spec minus this
                // manager's padding and the item's layout width or height.
                int childWidthSpec = ViewGroup
                        .getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup
                        .getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                // Margins are added so the totals include the spacing around each item.
                measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            // On any exception the stack trace is printed and the array keeps its earlier values,
            // which the caller then adds again.
            e.printStackTrace();
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
            int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        // With no items the loop never runs and the size is 0 by 0 unless a spec is EXACTLY.
        for (int i = 0; i < getItemCount(); i++) {
            measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredDimension);

            // Example for a vertical list: items of 40, 60 and 50 px with margins give height 150,
            // and width is taken from item 0 only.
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                width += measuredDimension[0];
                if (i == 0) {
                    height = measuredDimension[1];
                }
            } else {
                height += measuredDimension[1];
                if (i == 0) {
                    width = measuredDimension[0];
                }
            }
        }
        // Only EXACTLY replaces the content size; AT_MOST and UNSPECIFIED keep it, even above the
        // AT_MOST bound, and the fall-through changes nothing.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
        }
        setMeasuredDimension(width, height);
    }
}
