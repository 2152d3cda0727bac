package com.telnevio.core.base;

import java.io.Serializable;
import java.util.List;

/**
 * Base of list rows sorted by name: SortHelper.fillSortFields fills these fields from the row's
 * display name, and SortHelper.PinyinComparator / CountryAdapter read them.
 */
public class BaseSortData implements Serializable {

    /** Section letter: "A".."Z", or "#" for anything else. */
    public String sortLetters;

    /** The whole name in upper-case pinyin (non-Chinese characters unchanged). */
    public String pinyin;

    /** Initials of the name (pinyin initials for Chinese characters), upper case. */
    public String firstSpell;

    /** Pinyin of each character of the name, one entry per character. */
    public List<String> pinyinList;
}
