/*
 * Wraps one RecentMsgPojo for a search result list and draws it as a row with the chat room's name
 * and avatar and no second line.
 */
package com.nordevan.pellaro.activity.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordevan.common.widget.adapter.ListItem;
import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;
import com.nordevan.pellaro.fragment.adapter.ListRow;

/**
 * A recent chat found by a search; a tap opens it.
 */
public class RecentChatResultItem implements ListItem {

    private final RecentMsgPojo recentMsg;

    public RecentChatResultItem(RecentMsgPojo recentMsg) {
        this.recentMsg = recentMsg;
    }

    /**
     * getRecentMsg and getPojo both return this same wrapped object.
     */
    public RecentMsgPojo getRecentMsg() {
        return recentMsg;
    }

    public RecentMsgPojo getPojo() {
        return recentMsg;
    }

    @Override
    public int getViewType() {
        // View type 1, a number no other item in this package uses.
        return 1;
    }

    @Override
    public View getView(Context context, View convertView, ViewGroup parent) {
        ListRow row = ListRow.of(context, convertView);
        // The header, check and action a reused convertView may carry are cleared before the chat
        // room's fields are set.
        row.header(null).check(false, false).action(null);
        row.line.setVisibility(View.VISIBLE);
        row.text(recentMsg.getChatroomName(), null)
                .avatar(recentMsg.getChatroomId(), recentMsg.getAvatar(), recentMsg.getChatroomName());
        return row.view();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
