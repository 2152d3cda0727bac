/*
 * Shows the recent conversations read from the database, sorted and with their unread counts, and
 * keeps them current. onViewReady builds the views and starts refreshList, and so do resume,
 * becoming visible, the reload button and two EventBus events. refreshList queries and sorts on a
 * background executor, then on the UI thread fills recentMsgs in place, which the adapter holds by
 * reference, and posts the unread total. isLoading and reloadPending make overlapping requests
 * collapse into one extra load. Tapping a row zeroes its in-memory count and opens a one-to-one or
 * group chat.
 */
package com.nordevan.pellaro.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.nordevan.pellaro.R;
import com.nordevan.pellaro.activity.chat.GroupChatActivity;
import com.nordevan.pellaro.activity.chat.SingleChatActivity;
import com.nordevan.pellaro.database.DatabaseManager;
import com.nordevan.pellaro.database.biz.impl.GroupNameBiz;
import com.nordevan.pellaro.database.biz.pojo.RecentMsgPojo;
import com.nordevan.pellaro.database.dao.domain.RecentMsg;
import com.nordevan.pellaro.event.ChatMsgUpdateEvent;
import com.nordevan.pellaro.event.EBRefreshUnReadEvent;
import com.nordevan.pellaro.event.RefreshRecentMsgEvent;
import com.nordevan.pellaro.utils.DateUtils;
import com.nordevan.pellaro.utils.LogUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 会话列表（主页第一个tab）：数据库中的最近聊天，显示最后一条消息和未读数，最新的在前；
 * 打开一个会话时清除它的未读数.
 */
public class ChatFragment extends BaseFragment {

    private static final String TAG = "ChatFragment";

    /**
     * The views are created in initViews, so they are null until onViewReady; showRecentMsgs
     * checks the adapter and empty view for that reason.
     */
    private ListView chatListView;
    private TextView emptyView;
    private RecentChatListAdapter chatAdapter;
    /**
     * Backs the adapter; only replaced in place on the UI thread.
     */
    private final List<RecentMsgPojo> recentMsgs = new ArrayList<>();
    /**
     * A load that is asked for while another runs is run once more after it.
     */
    private boolean isLoading = false;
    /**
     * Set only by refreshList while a load runs; the UI-thread continuation clears it and starts
     * exactly one more load, so five requests during a load still give a single reload.
     */
    private boolean reloadPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is guarded so a second onCreate on the same instance does not register it
        // twice.
        super.onCreate(savedInstanceState);
        // The list follows message and draft changes; BaseFragment.onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewReady(View rootView, Bundle savedInstanceState) {
        setMidTextRes(R.string.app_name);
        setLeftVisibility(View.GONE);
        // A refreshList from onResume that arrives while this first load runs only marks
        // reloadPending, so at most one extra read follows.
        initViews();
        refreshList();
    }

    private void initViews() {
        Context context = getActivity();
        // The list and the empty text fill the same FrameLayout; the text is added last, so it
        // lies on top and is shown only when recentMsgs is empty.
        FrameLayout container = new FrameLayout(context);
        chatListView = new ListView(context);
        chatListView.setDividerHeight(1);
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        emptyView.setTextColor(Color.GRAY);
        emptyView.setText(R.string.no_data);
        emptyView.setVisibility(View.GONE);
        container.addView(chatListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // contentLayout comes from BaseFragment; without it the container is never attached, but
        // the adapter and loading still run.
        if (contentLayout != null) {
            contentLayout.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The adapter gets the fragment's own recentMsgs list, so changing that list in place and
        // calling notifyDataSetChanged is how new data reaches the screen.
        chatAdapter = new RecentChatListAdapter(context, recentMsgs);
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a click position outside recentMsgs, for example if the list
                // changed between the layout and the tap.
                if (position < 0 || position >= recentMsgs.size()) {
                    return;
                }
                openChat(view.getContext(), recentMsgs.get(position));
            }
        });
    }

    /**
     * 重新读取会话列表.
     */
    public void refreshList() {
        // Called only from the UI thread (lifecycle calls, onEventMainThread handlers and the
        // continuation), so the two flags need no locking.
        if (isLoading) {
            reloadPending = true;
            return;
        }
        isLoading = true;
        // The query and sort run on Task.BACKGROUND_EXECUTOR; the continuation runs on
        // Task.UI_THREAD_EXECUTOR, the only place recentMsgs and the flags are changed after a
        // load.
        Task.call(new Callable<List<RecentMsgPojo>>() {
            @Override
            public List<RecentMsgPojo> call() {
                List<RecentMsgPojo> list = DatabaseManager.get(GroupNameBiz.class).queryRecentMsgList(true);
                // Copying into a new list turns a null result into an empty one and keeps the sort
                // off the list the query returned.
                List<RecentMsgPojo> result = new ArrayList<>();
                if (list != null) {
                    result.addAll(list);
                }
                sortRecentMsgs(result);
                return result;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<RecentMsgPojo>, Void>() {
            @Override
            public Void then(Task<List<RecentMsgPojo>> task) {
                // Cleared before the possible recursive call; otherwise that call would see
                // isLoading still true, only set reloadPending again, and never load.
                isLoading = false;
                // On failure the list keeps its previous content and no unread total is posted.
                if (task.isFaulted()) {
                    LogUtils.error(TAG, "refreshList:" + task.getError());
                } else {
                    showRecentMsgs(task.getResult());
                }
                // Checked after the results are shown, so the extra load reads data newer than
                // what was just displayed.
                if (reloadPending) {
                    reloadPending = false;
                    refreshList();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Pinned chats first, then the newest message first.
     */
    private static void sortRecentMsgs(List<RecentMsgPojo> list) {
        Collections.sort(list, new Comparator<RecentMsgPojo>() {
            @Override
            public int compare(RecentMsgPojo o1, RecentMsgPojo o2) {
                // Any positive getIsSetTop value counts as pinned; pinned entries sort before
                // unpinned ones whatever their time.
                boolean top1 = o1.getIsSetTop() > 0;
                boolean top2 = o2.getIsSetTop() > 0;
                if (top1 != top2) {
                    return top1 ? -1 : 1;
                }
                long t1 = o1.getTime();
                long t2 = o2.getTime();
                // Newest first: with t1 = 100 and t2 = 200 it returns 1, so o2 goes first;
                // comparing instead of subtracting avoids overflowing the long difference into an
                // int.
                return t1 < t2 ? 1 : (t1 > t2 ? -1 : 0);
            }
        });
    }

    private void showRecentMsgs(List<RecentMsgPojo> list) {
        // The same list object is cleared and refilled because the adapter holds a reference to
        // it.
        recentMsgs.clear();
        int unreadTotal = 0;
        if (list != null) {
            recentMsgs.addAll(list);
            for (RecentMsgPojo pojo : list) {
                // Uses the same getActualUnReadCount as the row badge, so the posted total matches
                // the badges.
                unreadTotal += RecentMsgPojo.getActualUnReadCount(pojo);
            }
        }
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
        if (emptyView != null) {
            emptyView.setVisibility(recentMsgs.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // Posted after every successful load, also when the total is 0, so listeners can clear a
        // stale count.
        EventBus.getDefault().post(new EBRefreshUnReadEvent(unreadTotal));
    }

    /**
     * Opens the chat of the entry, its unread count no longer shown; the chat clears the stored count when it is left,
     * having read it for its "new messages" tip. Type 0 is a one-to-one chat, any other type a group chat.
     */
    private void openChat(Context context, final RecentMsgPojo recentMsg) {
        final String chatroomId = recentMsg.getChatroomId();
        if (TextUtils.isEmpty(chatroomId)) {
            return;
        }
        // Only the in-memory entry is changed, so the row updates at once; the next refreshList
        // reads the stored values again.
        if (recentMsg.getUnReadMsgCount() > 0 || recentMsg.getMentionState() != 0) {
            recentMsg.setUnReadMsgCount(0);
            chatAdapter.notifyDataSetChanged();
        }
        // Every type other than CHATROOM_TYPE_C2C opens the group screen, which also receives the
        // type itself.
        if (recentMsg.getChatroomType() != RecentMsg.CHATROOM_TYPE_C2C) {
            GroupChatActivity.start(context, recentMsg.getChatroomType(), chatroomId, recentMsg.getChatroomName(), null);
        } else {
            SingleChatActivity.launch(context, chatroomId, recentMsg.getChatroomName());
        }
    }

    @Override
    public void onReloadClick() {
        // Reload also goes through refreshList, so it joins a running load instead of starting a
        // parallel one.
        super.onReloadClick();
        refreshList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged(false) comes when the tab is shown again without a resume, so the list
        // is reread here as well.
        if (!hidden) {
            refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Both events only ask for a full reload; the event contents are not read.
     */
    public void onEventMainThread(RefreshRecentMsgEvent event) {
        refreshList();
    }

    public void onEventMainThread(ChatMsgUpdateEvent event) {
        refreshList();
    }

    /**
     * 会话列表的适配器：名称、最后一条消息（或草稿）、时间和未读数.
     */
    static class RecentChatListAdapter extends BaseAdapter {

        private final Context context;
        /**
         * The fragment's recentMsgs list itself, not a copy; it must only be changed on the UI
         * thread before notifyDataSetChanged.
         */
        private final List<RecentMsgPojo> data;

        RecentChatListAdapter(Context context, List<RecentMsgPojo> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public RecentMsgPojo getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is built and its holder stored as the tag; recycled rows reuse the
            // holder's views, so every field below is set on each bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = holder.build(context);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RecentMsgPojo item = data.get(position);
            String name = item.getChatroomName();
            // Falls back to the chatroom id when the entry has no name.
            holder.nameView.setText(TextUtils.isEmpty(name) ? item.getChatroomId() : name);
            String draft = item.getDraft();
            // A non-empty draft replaces the last message and is prefixed with the R.string.draft
            // text and a space.
            if (!TextUtils.isEmpty(draft)) {
                holder.contentView.setText(context.getString(R.string.draft) + " " + draft);
            } else {
                holder.contentView.setText(item.getContent() == null ? "" : item.getContent());
            }
            // A time of 0 or less shows as blank instead of a formatted date.
            holder.timeView.setText(item.getTime() > 0 ? DateUtils.formatTime(item.getTime()) : "");
            int unread = RecentMsgPojo.getActualUnReadCount(item);
            // The badge is hidden when the count is 0; otherwise its text comes from
            // getShowUnreadCount.
            if (unread > 0) {
                holder.unreadView.setVisibility(View.VISIBLE);
                holder.unreadView.setText(RecentMsgPojo.getShowUnreadCount(unread));
            } else {
                holder.unreadView.setVisibility(View.GONE);
            }
            return convertView;
        }

        static class ViewHolder {
            TextView nameView;
            TextView contentView;
            TextView timeView;
            TextView unreadView;

            View build(Context context) {
                // 12dp converted to pixels for this screen, used as the row padding and, halved,
                // as the badge's side padding.
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
                LinearLayout root = new LinearLayout(context);
                root.setOrientation(LinearLayout.HORIZONTAL);
                root.setGravity(Gravity.CENTER_VERTICAL);
                root.setPadding(pad, pad, pad, pad);
                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(LinearLayout.VERTICAL);
                nameView = new TextView(context);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                nameView.setTypeface(Typeface.DEFAULT_BOLD);
                nameView.setSingleLine(true);
                contentView = new TextView(context);
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                contentView.setTextColor(Color.GRAY);
                contentView.setSingleLine(true);
                texts.addView(nameView);
                texts.addView(contentView);
                // Zero width with weight 1 lets the name and message take the space left after the
                // time and badge column.
                root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                LinearLayout side = new LinearLayout(context);
                side.setOrientation(LinearLayout.VERTICAL);
                side.setGravity(Gravity.END);
                timeView = new TextView(context);
                timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                timeView.setTextColor(Color.GRAY);
                unreadView = new TextView(context);
                unreadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                unreadView.setTextColor(Color.WHITE);
                unreadView.setBackgroundColor(Color.RED);
                unreadView.setPadding(pad / 2, 0, pad / 2, 0);
                side.addView(timeView);
                side.addView(unreadView);
                root.addView(side);
                return root;
            }
        }
    }
}
