/*
 * Base type carrying sortLetters, pinyin and firstSpell strings, each marked @NotDBColumn, and
 * Serializable.
 */
package com.nordevan.pellaro.model;

import cn.ittiger.database.annotation.NotDBColumn;

import java.io.Serializable;

/**
 * Description: 排序基类
 */
public class BaseSortData implements Serializable {

    @NotDBColumn
    public String sortLetters;
    @NotDBColumn
    public String pinyin;
    @NotDBColumn
    public String firstSpell;
}
