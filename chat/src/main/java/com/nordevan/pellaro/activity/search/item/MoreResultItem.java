/*
 * Draws the fixed "more" row, which holds no data: just the shared ListRow with the more label and
 * no avatar.
 */
package com.nordevan.pellaro.activity.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.common.widget.adapter.ListItem;
import com.nordevan.pellaro.R;
import com.nordevan.pellaro.fragment.adapter.ListRow;

/**
 * The last row of a search: a tap searches the server for more people and groups.
 */
public class MoreResultItem implements ListItem {

    public MoreResultItem() {
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        ListRow row = ListRow.of(context, convertView);
        // Header, check and action are cleared and the avatar removed, since a reused convertView
        // may come from a result row that had them.
        row.header(null).check(false, false).action(null).noAvatar();
        row.line.setVisibility(View.VISIBLE);
        row.text(context.getString(R.string.more), null);
        return row.view();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
