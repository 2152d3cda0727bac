/*
 * Gives typed access to the shared list adapter's rows and picks out member rows.
 */
package com.nordevan.common.widget.adapter;

import com.nordevan.common.widget.adapter.item.MemberItem;

/**
 * 成员列表（行自己画自己，见 {@link com.nordevan.common.list.adapter.MemberListAdapter}），行多为 {@link MemberItem}.
 */
public class MemberListAdapter extends com.nordevan.common.list.adapter.MemberListAdapter {

    public MemberListAdapter() {
        super();
    }

    @Override
    public ListItem getListItem(int position) {
        // Throws ClassCastException if a row of the base ListItem type, not this package's, was
        // added; a null result stays null.
        return (ListItem) super.getListItem(position);
    }

    /** 该位置的成员行；不是成员行或越界时为 null. */
    public MemberItem getMemberItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        Object item = super.getListItem(position);
        // Rows of other types give null instead of a cast error.
        return item instanceof MemberItem ? (MemberItem) item : null;
    }

    public void clearItems() {
        clear();
    }
}
