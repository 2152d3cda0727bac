package com.nordevan.pellaro.search.sort;

import java.io.Serializable;

/**
 * One rendered hit of a search entity: the matched text and the matched span in it.
 */
public class SortDataItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;
    private int start;
    private int end;

    public SortDataItem() {
    }

    public SortDataItem(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
