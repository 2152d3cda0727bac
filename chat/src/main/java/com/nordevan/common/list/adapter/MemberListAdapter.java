/*
 * BaseAdapter over an in-memory list of ListItem rows kept in insertion order; each item supplies
 * its own view type, enabled state and view. View recycling relies on every item's type staying
 * below VIEW_TYPE_COUNT. addItem and clear do not notify the list, so callers call
 * notifyDataSetChanged afterwards.
 */
package com.nordevan.common.list.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of mixed rows (section headers, people, groups, chats, "more"), each a {@link ListItem} that draws itself.
 */
public class MemberListAdapter extends BaseAdapter {

    /** Number of row types the items may use. */
    public static final int VIEW_TYPE_COUNT = 8;

    private final List<ListItem> items = new ArrayList<ListItem>();

    public MemberListAdapter() {
    }

    public void addItem(ListItem item) {
        // Null items are skipped, so every position holds a real row.
        if (item != null) {
            items.add(item);
        }
    }

    public void clear() {
        items.clear();
    }

    public List<ListItem> getItems() {
        // Returns the live list, not a copy, so changes to it change the adapter.
        return items;
    }

    public ListItem getListItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when rows are inserted before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike getListItem there is no bounds check; the list asks only for valid positions.
        return items.get(position).getViewType();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled for each row, so rows can refuse taps.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ListItem item = getListItem(position);
        return item != null && item.isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(parent.getContext(), convertView, parent);
    }
}
