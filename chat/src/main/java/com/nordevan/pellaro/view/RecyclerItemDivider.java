package com.nordevan.pellaro.view;

import android.content.Context;

/**
 * RecyclerView 条目之间的分割线（见 {@link DividerItemDecoration}）.
 */
public class RecyclerItemDivider extends DividerItemDecoration {

    /**
     * @param orientation 1 = 竖直列表
     * @param drawableRes 分割线 drawable
     */
    public RecyclerItemDivider(Context context, int orientation, int drawableRes) {
        super(context, orientation, drawableRes);
    }
}
