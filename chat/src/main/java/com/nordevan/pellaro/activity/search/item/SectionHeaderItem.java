/*
 * Draws a section title as a row with only a header: the line part is hidden, and isEnabled
 * returns false, unlike every result item in this package.
 */
package com.nordevan.pellaro.activity.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.common.widget.adapter.ListItem;
import com.nordevan.pellaro.fragment.adapter.ListRow;

/**
 * The title of a section of search results (recent chats, groups, a letter of the contacts).
 */
public class SectionHeaderItem implements ListItem {

    private final String title;

    public SectionHeaderItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getViewType() {
        // View type 0, the only item type in this package whose row hides its line part.
        return 0;
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        ListRow row = ListRow.of(context, convertView);
        row.header(title);
        row.line.setVisibility(View.GONE);
        return row.view();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
