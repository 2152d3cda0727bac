package com.nordevan.pellaro.retorfit.sort;

import com.nordevan.pellaro.retorfit.entity.User;

import java.util.Comparator;

/**
 * Orderings of user lists.
 */
public class UserSort {

    /** By search score, best (lowest) first; equal scores by pinyin. */
    public static class UserComparator implements Comparator<User> {
        @Override
        public int compare(User o1, User o2) {
            int c = Integer.compare(o1.getIndexOf(), o2.getIndexOf());
            if (c != 0) {
                return c;
            }
            String p1 = o1.getPinyin() == null ? "" : o1.getPinyin();
            String p2 = o2.getPinyin() == null ? "" : o2.getPinyin();
            return p1.compareTo(p2);
        }
    }
}
