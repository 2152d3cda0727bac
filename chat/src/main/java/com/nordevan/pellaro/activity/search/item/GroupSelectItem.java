/*
 * Adapts a Group to the picker's selection row by wrapping it in a User and passing it to
 * SelectRow, which draws the check state and handles the tap.
 */
package com.nordevan.pellaro.activity.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.common.list.adapter.ListItem;
import com.nordevan.pellaro.database.dao.domain.Group;
import com.nordevan.pellaro.database.dao.domain.User;

/**
 * A group in the picker's search: a tap selects or deselects the group.
 */
public class GroupSelectItem implements ListItem {

    private final boolean multiSelect;
    private final Group group;

    public GroupSelectItem(boolean multiSelect, Group group) {
        this.multiSelect = multiSelect;
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    @Override
    public int getViewType() {
        return 7;
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        // The group id becomes the User's code, the key SelectRow uses for the selection state.
        // isGroup = 1 marks the entry as a group, and the memo name is null.
        User target = new User(group.getGroupId(), group.getGroupName(), null, group.getAvatar());
        target.isGroup = 1;
        return SelectRow.bind(context, convertView, multiSelect, target, group.getGroupName(), null, group.getAvatar());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
