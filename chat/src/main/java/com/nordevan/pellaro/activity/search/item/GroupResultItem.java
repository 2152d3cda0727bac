/*
 * Wraps one Group for a search result list and draws it as a row with the group's name and avatar
 * and no second line.
 */
package com.nordevan.pellaro.activity.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.common.widget.adapter.ListItem;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.fragment.adapter.ListRow;

/**
 * A group found by a search; a tap opens its chat.
 */
public class GroupResultItem implements ListItem {

    private final Group group;

    public GroupResultItem(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    @Override
    public int getViewType() {
        // View type 2; each item class in this package returns a different number from 0 to 7.
        return 2;
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        ListRow row = ListRow.of(context, convertView);
        // A reused convertView may still show another item's header, check or action, so these are
        // cleared before the group's fields are set.
        row.header(null).check(false, false).action(null);
        row.line.setVisibility(View.VISIBLE);
        row.text(group.getGroupName(), null).avatar(group.getGroupId(), group.getAvatar(), group.getGroupName());
        return row.view();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
