/*
 * Prepares and orders BaseSortData items for alphabetical lists keyed by pinyin. fillSortFields
 * derives the pinyin, pinyin list, a single index letter and the initials from a text.
 * PinyinComparator then orders items by those fields, so items must be filled before sorting.
 * getComparator lazily creates one shared comparator instance.
 */
package com.telnevio.core.utils;

import android.text.TextUtils;

import com.telnevio.core.base.BaseSortData;

import java.util.Comparator;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SortHelper {

    /**
     * Created on first use and reused afterwards; the creation check is not synchronized.
     */
    private static PinyinComparator comparator;

    public static PinyinComparator getComparator() {
        if (comparator == null) {
            comparator = new PinyinComparator<>();
        }
        return comparator;
    }

    /**
     * Fills pinyin, pinyinList, sortLetters and firstSpell on item from text; a null text leaves
     * item untouched.
     */
    public static <T extends BaseSortData> void fillSortFields(T item, String text) {
        if (text == null) {
            return;
        }

        // 汉字转换成拼音
        PinyinTool pinyinTool = new PinyinTool();

        // If conversion throws, pinyin stays empty and the index letter falls back to the first
        // character of the text.
        String pinyin = "";
        try {
            pinyin = pinyinTool.toPinyin(text, "");
            item.pinyin = pinyin;
            item.pinyinList = pinyinTool.toPinyinList(text);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }

        String sortString = "";

        // The first letter of the pinyin is used, else the first character of text; anything
        // outside A-Z becomes "#", e.g. "张三" gives "Z", "3abc" gives "#".
        if (!TextUtils.isEmpty(pinyin) && pinyin.length() >= 1) {
            sortString = pinyin.substring(0, 1).toUpperCase();
        } else if (!TextUtils.isEmpty(text)) {
            sortString = text.substring(0, 1).toUpperCase();
        }

        // 正则表达式，判断首字母是否是英文字母
        sortString = sortString.matches("[A-Z]") ? sortString.toUpperCase() : "#";

        item.sortLetters = sortString;

        // Any failure while computing initials is swallowed, leaving firstSpell unchanged.
        PinyinTool initialsTool = new PinyinTool();
        try {
            item.firstSpell = initialsTool.getPinyinInitials(text).toUpperCase();
        } catch (Exception e) {

        }
    }

    public static class PinyinComparator<T extends BaseSortData> implements Comparator<T> {

        @Override
        public int compare(T o1, T o2) {

            String sortLetters1 = o1.sortLetters;
            String sortLetters2 = o2.sortLetters;

            // An empty letter on o1 is checked first, so o1 sorts first even if o2 is also empty.
            if (TextUtils.isEmpty(sortLetters1)) {
                return -1;
            }

            if (TextUtils.isEmpty(sortLetters2)) {
                return 1;
            }

            // "@" sorts before every other letter and "#" after every other, e.g. "#" against "A"
            // returns 1.
            if (!sortLetters1.equals(sortLetters2) && (sortLetters1.equals("@") || sortLetters2.equals("#"))) {
                return -1;
            } else if (!sortLetters1.equals(sortLetters2) && (sortLetters1.equals("#") || sortLetters2.equals("@"))) {
                return 1;
            } else {
                // Equal letters, or two different ordinary letters, are compared by full pinyin
                // when both items have one, e.g. "anna" before "bob", and by index letter
                // otherwise.
                try {
                    if (!TextUtils.isEmpty(o1.pinyin) && !TextUtils.isEmpty(o2.pinyin)) {
                        return o1.pinyin.compareTo(o2.pinyin);
                    } else {
                        return o1.sortLetters.compareTo(o2.sortLetters);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when the comparison above throws.
                return 1;
            }
        }
    }
}
