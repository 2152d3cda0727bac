package com.nordevan.pellaro.model.setting;

/**
 * One system chat background on the selection page: index 0 = the plain page color, i = the
 * configured background i - 1; resId is its color or picture.
 */
public class SysBackGround {

    private int index;
    private int resId;
    private boolean selected;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
