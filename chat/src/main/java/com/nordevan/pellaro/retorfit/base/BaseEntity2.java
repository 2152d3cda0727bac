package com.nordevan.pellaro.retorfit.base;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Base of the user entities the server answers: carries the search score (indexOf) that the member searches
 * set, lower = better match.
 */
public class BaseEntity2 implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Search score of the last filter; not part of the JSON. */
    protected transient int indexOf;

    public int getIndexOf() {
        return indexOf;
    }

    public void setIndexOf(int indexOf) {
        this.indexOf = indexOf;
    }

    /** Orders by search score, best (lowest) first. */
    public static class IndexComparator implements Comparator<BaseEntity2> {
        @Override
        public int compare(BaseEntity2 o1, BaseEntity2 o2) {
            return Integer.compare(o1.getIndexOf(), o2.getIndexOf());
        }
    }
}
