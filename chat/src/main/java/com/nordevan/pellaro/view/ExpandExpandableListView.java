/*
 * An ExpandableListView that reports the total height of its rows instead of scrolling within a
 * bounded height.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ExpandExpandableListView extends ExpandableListView {

    public ExpandExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //重写onMeasure
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec; AT_MOST with it lets
        // the list size to its content.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
