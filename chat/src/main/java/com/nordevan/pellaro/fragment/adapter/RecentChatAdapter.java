/*
 * Binds RecentMsg entries into ListRows with the chat name, the last message and an avatar. After
 * setSelectVisible(true), each row also shows a check box whose state comes from
 * ContactSelectManager, keyed by remote id. A tap passes the message and the current flag to
 * TranspontSelect.tap and then redraws the whole list so the check boxes follow.
 */
package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.contact.ContactSelectManager;
import com.nordevan.pellaro.db.tableEnity.RecentMsg;

import java.util.List;

/**
 * The recent chats of the forward screen: a tap picks the chat as a receiver (check boxes in multiple choice).
 */
public class RecentChatAdapter extends BaseAdapter {

    private final Context context;
    private final List<RecentMsg> recentMsgs;
    private final String groupType;
    /**
     * Read both when binding and when clicking, so the list must be redrawn after a change for the
     * rows to match.
     */
    private boolean selectVisible;

    public RecentChatAdapter(Context context, List<RecentMsg> recentMsgs, String groupType, Object extra) {
        this.context = context;
        this.recentMsgs = recentMsgs;
        this.groupType = groupType;
    }

    public void setSelectVisible(boolean visible) {
        this.selectVisible = visible;
    }

    @Override
    public int getCount() {
        return recentMsgs == null ? 0 : recentMsgs.size();
    }

    @Override
    public RecentMsg getItem(int position) {
        return recentMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecentMsg msg = recentMsgs.get(position);
        ListRow row = ListRow.of(context, convertView);
        row.header(null).action(null);
        row.text(msg.getGroupName(), msg.getRecentMsgContent()).avatar(msg.getRemoteId(), msg.getAvatar(), msg.getGroupName());
        // The check state is read from the shared ContactSelectManager rather than kept on the
        // row, so a recycled row shows the selection as it stands at this bind.
        row.check(selectVisible, ContactSelectManager.getInstance().isSelected(msg.getRemoteId()));
        row.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field, not a copy, is read at click time, and the redraw that follows
                // rebinds every visible row against the updated selection.
                TranspontSelect.tap(msg, selectVisible);
                notifyDataSetChanged();
            }
        });
        return row.view();
    }
}
