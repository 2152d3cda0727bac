/*
 * Binds RecentMsgPojo entries into ListRows, with a check box shown while GroupSelectState is in
 * multi-select mode. A tap toggles the chat in the shared GroupSelectState, mirrors the result on
 * msg.isSelect and redraws. It then posts an EBRefreshSelectList on the default EventBus and
 * finally tells the listener.
 */
package com.nordevan.pellaro.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nordevan.pellaro.cache.GroupSelectState;
import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;
import com.nordevan.pellaro.database.dao.domain.RecentMsg;
import com.nordevan.pellaro.database.dao.domain.User;
import com.nordevan.pellaro.event.EBRefreshSelectList;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * The recent chats of the picker: a tap selects / deselects the chat's person or group (a check box in multiple
 * choice) and tells the listener.
 */
public class SelectRecentMsgAdapter extends BaseAdapter {

    /** Index the picker's recent list gives its EBRefreshSelectList events. */
    public static final int SELECT_INDEX = 4;

    private final Context context;
    private final List<RecentMsgPojo> recentMsgs;
    private RecentMsgItemListener listener;

    public SelectRecentMsgAdapter(Context context, List<RecentMsgPojo> recentMsgs) {
        this.context = context;
        this.recentMsgs = recentMsgs;
    }

    public void setRecentMsgItemListener(RecentMsgItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return recentMsgs == null ? 0 : recentMsgs.size();
    }

    @Override
    public RecentMsgPojo getItem(int position) {
        return recentMsgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RecentMsgPojo msg = recentMsgs.get(position);
        ListRow row = ListRow.of(context, convertView);
        row.header(null).action(null);
        row.text(msg.getChatroomName(), null).avatar(msg.getChatroomId(), msg.getAvatar(), msg.getChatroomName());
        // The box reflects msg.isSelect, the item's own flag, not GroupSelectState, so the two
        // must stay in step; the click handler below updates both.
        row.check(GroupSelectState.isMultiSelect(), msg.isSelect);
        row.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = msg.getChatroomId();
                // A tap on a code GroupSelectState marks as fixed is ignored entirely: no state
                // change, no event and no listener call.
                if (GroupSelectState.isFixed(code)) {
                    return;
                }
                // The new state is the inverse of the shared state, not of msg.isSelect.
                boolean selected = !GroupSelectState.isSelected(code);
                if (selected) {
                    // In single choice the earlier pick is cleared before adding, so
                    // GroupSelectState keeps at most one selection.
                    if (!GroupSelectState.isMultiSelect()) {
                        GroupSelectState.clearSelection();
                    }
                    User target = new User(code, msg.getChatroomName(), null, msg.getAvatar());
                    // A C2C chatroom becomes isGroup 0, and every other chatroom type becomes 1.
                    target.isGroup = msg.getChatroomType() == RecentMsg.CHATROOM_TYPE_C2C ? 0 : 1;
                    GroupSelectState.select(target);
                } else {
                    GroupSelectState.deselect(code);
                }
                msg.isSelect = selected;
                notifyDataSetChanged();
                // The event carries SELECT_INDEX, the chat code and the new state, so other lists
                // can update their matching rows.
                EventBus.getDefault().post(new EBRefreshSelectList(SELECT_INDEX, code, selected));
                if (listener != null) {
                    // The listener is called after each state change, on deselect as well as
                    // select.
                    listener.onItemClick(position, msg, msg.getChatroomName(), msg.getAvatar());
                }
            }
        });
        return row.view();
    }

    public interface RecentMsgItemListener {
        void onItemClick(int position, RecentMsgPojo data, String realName, String urlImage);
    }
}
