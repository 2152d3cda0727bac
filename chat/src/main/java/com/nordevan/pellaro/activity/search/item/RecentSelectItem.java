/*
 * Adapts a recent chat to the picker's selection row. It builds a User from the chat room, and
 * SelectRow draws the row and handles its tap.
 */
package com.nordevan.pellaro.activity.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.common.list.adapter.ListItem;
import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;
import com.nordevan.pellaro.database.dao.domain.RecentMsg;
import com.nordevan.pellaro.database.dao.domain.User;

/**
 * A recent chat in the picker's search: a tap selects or deselects its person or group.
 */
public class RecentSelectItem implements ListItem {

    private final boolean multiSelect;
    private final RecentMsgPojo recentMsg;

    public RecentSelectItem(boolean multiSelect, RecentMsgPojo recentMsg) {
        this.multiSelect = multiSelect;
        this.recentMsg = recentMsg;
    }

    public RecentMsgPojo getPojo() {
        return recentMsg;
    }

    @Override
    public int getViewType() {
        return 6;
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        // The chatroom id becomes the User's code, which SelectRow uses as the selection key; the
        // memo name is null.
        User target = new User(recentMsg.getChatroomId(), recentMsg.getChatroomName(), null, recentMsg.getAvatar());
        // Only CHATROOM_TYPE_C2C counts as a person (isGroup 0); any other chat room type is
        // marked isGroup 1.
        target.isGroup = recentMsg.getChatroomType() == RecentMsg.CHATROOM_TYPE_C2C ? 0 : 1;
        return SelectRow.bind(context, convertView, multiSelect, target, recentMsg.getChatroomName(), null,
                recentMsg.getAvatar());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
