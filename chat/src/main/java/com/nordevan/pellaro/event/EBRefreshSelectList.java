/*
 * Describes one selection change so other picker pages can mirror it: the item's index and code,
 * an optional parent id, and the new selected flag.
 */
package com.nordevan.pellaro.event;

/**
 * Selection of one item changed in a picker page; the other pages mirror it.
 */
public class EBRefreshSelectList {

    public int index;
    public String code;
    public String parentId;
    public boolean selected;

    /**
     * The no-argument form leaves index 0, code and parentId null, and selected false.
     */
    public EBRefreshSelectList() {
    }

    /**
     * parentId stays null here; the four-argument form is needed when the item sits under a
     * parent.
     */
    public EBRefreshSelectList(int index, String code, boolean selected) {
        this.index = index;
        this.code = code;
        this.selected = selected;
    }

    public EBRefreshSelectList(int index, String code, String parentId, boolean selected) {
        this.index = index;
        this.code = code;
        this.parentId = parentId;
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public String getCode() {
        return code;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean isSelected() {
        return selected;
    }

}
