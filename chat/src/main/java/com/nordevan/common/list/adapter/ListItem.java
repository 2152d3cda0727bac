package com.nordevan.common.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a {@link MemberListAdapter}: it makes (or refills) its own view.
 */
public interface ListItem {

    /** Rows of the same type share recycled views (0 .. {@link MemberListAdapter#VIEW_TYPE_COUNT} - 1). */
    int getViewType();

    View getView(Context context, View convertView, ViewGroup parent);

    /** Whether a tap on the row reaches the list's item click listener. */
    boolean isEnabled();
}
