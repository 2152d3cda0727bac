package com.nordevan.common.widget.adapter;

/**
 * A row of the widget package's member lists; the same row type as {@link com.nordevan.common.list.adapter.ListItem}.
 */
public interface ListItem extends com.nordevan.common.list.adapter.ListItem {
}
