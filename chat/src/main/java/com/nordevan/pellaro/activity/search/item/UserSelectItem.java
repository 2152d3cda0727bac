/*
 * Adapts a person to the picker's selection row. The User built from the pojo carries the code
 * used as the selection key, and SelectRow draws the row and handles the tap.
 */
package com.nordevan.pellaro.activity.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.common.list.adapter.ListItem;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.database.dao.domain.User;

/**
 * A person in the picker's search: a tap selects or deselects the person.
 */
public class UserSelectItem implements ListItem {

    private final boolean multiSelect;
    private final UserInDeptPojo user;

    public UserSelectItem(boolean multiSelect, UserInDeptPojo user) {
        this.multiSelect = multiSelect;
        this.user = user;
    }

    public UserInDeptPojo getUserInDept() {
        return user;
    }

    @Override
    public int getViewType() {
        return 5;
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        // Unlike the group and recent items, this User keeps the memo name and its isGroup is left
        // as the constructor sets it. The row shows UserResultItem's display name, with the
        // department as the second line.
        User target = new User(user.getCode(), user.getUsername(), user.getMemoName(), user.getAvatar());
        return SelectRow.bind(context, convertView, multiSelect, target, UserResultItem.showName(user), user.getDeptName(),
                user.getAvatar());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
