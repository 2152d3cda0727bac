/*
 * Holds one ringtone's title, path, index and selection state for a selectable ringtone list.
 */
package com.nordevan.pellaro.model;

public class MyRingtonesItem {

    /**
     * 是否被选中
     */
    public boolean isSelected;

    /**
     * 当前铃声的标题
     */
    public String ringTitle;

    /**
     * 当前铃声
     */
    public String ringUrlPath;

    /**
     * 当前铃声下标
     */
    public int ringIndex;
}
