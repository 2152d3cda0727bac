package com.nordevan.pellaro.utils.scroll;

import android.support.v7.widget.RecyclerView;

/**
 * The end-of-list listener of {@link com.nordevan.pellaro.utils.recycler.RecyclerViewScrollListener},
 * under this package.
 */
public class RecyclerViewScrollListener extends com.nordevan.pellaro.utils.recycler.RecyclerViewScrollListener {

    public RecyclerViewScrollListener(RecyclerView recyclerView, int threshold, int pageSize) {
        super(recyclerView, threshold, pageSize);
    }
}
