package com.nordevan.pellaro.database.fts.entity;

import java.io.Serializable;

/**
 * A matched span [start, end) of a searched text (what the search result highlights).
 */
public class Range implements Serializable {

    private static final long serialVersionUID = 1L;

    private int start;
    private int end;

    public Range() {
    }

    public Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

}
