package com.nordevan.pellaro.retorfit.base;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Base of the user entities the server answers: carries the search score (indexOf) that the member searches
 * set, lower = better match.
 */
public class SearchableEntity implements Serializable {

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
    public static class IndexComparator implements Comparator<SearchableEntity> {
        @Override
        public int compare(SearchableEntity o1, SearchableEntity o2) {
            return Integer.compare(o1.getIndexOf(), o2.getIndexOf());
        }
    }
}
