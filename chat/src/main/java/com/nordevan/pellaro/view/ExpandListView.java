/*
 * A ListView that measures to the full height of all its rows rather than scrolling within a
 * bounded height.
 */
package com.nordevan.pellaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExpandListView extends ListView {
    public ExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //重写onMeasure
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits the 30-bit MeasureSpec size; AT_MOST with it lets the list
        // report its whole content height.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
