package com.nordevan.pellaro.event.email;

/** The count of mails picked in the list edit mode. */
public class EmailRefreshEvent {
    private final int selectCount;
    private final boolean selectAll;

    public EmailRefreshEvent(int selectCount, boolean selectAll) {
        this.selectCount = selectCount;
        this.selectAll = selectAll;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public boolean isSelectAll() {
        return selectAll;
    }
}
