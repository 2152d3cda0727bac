/*
 * Wraps one UserInDeptPojo for a search result list and draws the person's display name over the
 * department name.
 */
package com.nordevan.pellaro.activity.search.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.common.widget.adapter.ListItem;
import com.nordevan.pellaro.database.biz.pojo.UserInDeptPojo;
import com.nordevan.pellaro.fragment.adapter.ListRow;

/**
 * A person found by a search (a contact or a colleague); a tap opens the person's card.
 */
public class UserResultItem implements ListItem {

    private final UserInDeptPojo user;

    public UserResultItem(UserInDeptPojo user) {
        this.user = user;
    }

    /**
     * getUserInfo and getUserInDept return the same wrapped object.
     */
    public UserInDeptPojo getUserInfo() {
        return user;
    }

    public UserInDeptPojo getUserInDept() {
        return user;
    }

    /**
     * A non-empty memo name wins, and null or "" falls back to the username. UserSelectItem calls
     * this too, so both rows show the same name.
     */
    static String showName(UserInDeptPojo user) {
        return TextUtils.isEmpty(user.getMemoName()) ? user.getUsername() : user.getMemoName();
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        ListRow row = ListRow.of(context, convertView);
        row.header(null).check(false, false).action(null);
        row.line.setVisibility(View.VISIBLE);
        // The avatar gets the username, not the display name, as its name argument.
        row.text(showName(user), user.getDeptName()).avatar(user.getCode(), user.getAvatar(), user.getUsername());
        return row.view();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
