package com.nordevan.pellaro.view;

import android.content.Context;

/**
 * A divider between the rows of a RecyclerView (DividerItemDecoration drawn with a drawable).
 */
public class RecyclerDividerDecoration extends DividerItemDecoration {

    public RecyclerDividerDecoration(Context context, int orientation, int drawableRes) {
        super(context, orientation, drawableRes);
    }
}
