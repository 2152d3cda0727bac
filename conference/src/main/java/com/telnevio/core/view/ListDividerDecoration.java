package com.telnevio.core.view;

import android.content.Context;

/**
 * Row divider whose lines can start after a margin.
 */
public class ListDividerDecoration extends LineDividerDecoration {

    public ListDividerDecoration(Context context, int orientation, int dividerHeight, int dividerColor) {
        super(context, orientation, dividerHeight, dividerColor);
    }

    public void setDividerMargin(int dividerMargin) {
        this.dividerMargin = dividerMargin;
    }
}
