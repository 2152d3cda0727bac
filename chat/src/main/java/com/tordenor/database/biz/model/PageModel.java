package com.tordenor.database.biz.model;

import java.util.ArrayList;
import java.util.List;

/** Items loaded page by page: what is loaded so far (T), the key of the last one (K), and how many exist. */
public class PageModel<T, K> {
    private final List<T> dataList = new ArrayList<>();
    private K lastKey;
    private int totalCount;

    public List<T> getDataList() {
        return dataList;
    }

    public void setLastKey(K lastKey) {
        this.lastKey = lastKey;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public boolean hasMore() {
        return dataList.size() < totalCount;
    }
}
