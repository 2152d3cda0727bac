/*
 * Derives sort fields for BaseSortData items from a display name and orders such items for an A-Z
 * list. setSortData fills pinyin, sortLetters and firstSpell from the space-separated pinyin that
 * toPinyin builds, and the comparator reads sortLetters and pinyin back.
 */
package com.nordevan.pellaro.utils;

import android.text.TextUtils;

import com.nordevan.pellaro.model.BaseSortData;

import java.util.Comparator;
import java.util.Locale;

/**
 * Fills the pinyin / sort letter of list items and sorts them A-Z with "#" last.
 */
public class PinyinUtils {

    private static final PinyinComparator COMPARATOR = new PinyinComparator();

    /** Sorts {@link BaseSortData} items by sort letter, then pinyin; "#" goes last. */
    public static class PinyinComparator implements Comparator<BaseSortData> {
        @Override
        public int compare(BaseSortData o1, BaseSortData o2) {
            // A null item or null sortLetters counts as "#", which sorts after every letter; for
            // example, "B" against "#" returns -1. Equal letters fall back to comparing pinyin
            // while ignoring case.
            String l1 = o1 == null || o1.sortLetters == null ? "#" : o1.sortLetters;
            String l2 = o2 == null || o2.sortLetters == null ? "#" : o2.sortLetters;
            if (l1.equals("#") && !l2.equals("#")) {
                return 1;
            }
            if (!l1.equals("#") && l2.equals("#")) {
                return -1;
            }
            int c = l1.compareTo(l2);
            if (c != 0) {
                return c;
            }
            String p1 = o1 == null || o1.pinyin == null ? "" : o1.pinyin;
            String p2 = o2 == null || o2.pinyin == null ? "" : o2.pinyin;
            return p1.compareToIgnoreCase(p2);
        }
    }

    public static PinyinComparator getComparator() {
        return COMPARATOR;
    }

    public static String toPinyin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        try {
            // Syllables are joined with a space so setSortData can split them into initials; on
            // any failure the name itself is returned.
            return new PinyinTool().toPinyin(name, " ");
        } catch (Exception e) {
            return name;
        }
    }

    /** Sets pinyin, first spell and sort letter of the item from the given name. */
    public static void setSortData(BaseSortData data, String name) {
        if (data == null) {
            return;
        }
        String pinyin = toPinyin(name);
        data.pinyin = pinyin;
        // The sort letter is the pinyin's first character in upper case when it is A-Z, else "#".
        // For example, "Tom" gives pinyin "TOM", letter "T" and firstSpell "t", while "3D" gets
        // "#"; an empty name gives "", "#" and "".
        String sort = "#";
        if (!TextUtils.isEmpty(pinyin)) {
            String first = pinyin.substring(0, 1).toUpperCase(Locale.US);
            if (first.matches("[A-Z]")) {
                sort = first;
            }
        }
        data.sortLetters = sort;
        StringBuilder initials = new StringBuilder();
        for (String part : pinyin.split(" ")) {
            if (!part.isEmpty()) {
                initials.append(part.charAt(0));
            }
        }
        data.firstSpell = initials.toString().toLowerCase(Locale.US);
    }

    public static void setPinyin(BaseSortData data, String name) {
        setSortData(data, name);
    }

    public static void fillPinyin(BaseSortData data, String name) {
        setSortData(data, name);
    }
}
