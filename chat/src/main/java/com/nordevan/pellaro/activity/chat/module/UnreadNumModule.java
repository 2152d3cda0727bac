package com.nordevan.pellaro.activity.chat.module;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevan.pellaro.R;

/**
 * 进入聊天室时的未读提示：显示"N条新消息"，点击后滚动到第一条未读（未读不在已加载的页中时
 * 请求加载包含全部未读的一页）。从搜索结果跳入旧消息时，滚动到底部会继续加载更新的消息.
 */
public class UnreadNumModule {

    private Activity activity;
    private ListView listView;
    private TextView tipView;
    private OnUnreadActionListener listener;
    private int unreadNum = 0;
    /**
     * Messages in the list that the tip counts against.
     */
    private int loadedCount = 0;
    private boolean browsingOldMsgs = false;
    private boolean enabled = true;
    private boolean loadingMore = false;

    public interface OnUnreadActionListener {
        /**
         * 浏览旧消息时滚动到了底部，需要加载更新的消息.
         */
        void onScrollDown();

        /**
         * 未读都在已加载的列表中，滚动到index.
         */
        void onClickAndScrollToTop(int index);

        /**
         * 未读超过已加载的数量，需要加载包含它们的一页.
         */
        void onClickAndJumpMultiPage(int unReadNum);
    }

    public UnreadNumModule(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnUnreadActionListener listener) {
        this.listener = listener;
    }

    public void setUnreadNum(int count) {
        unreadNum = Math.max(0, count);
        updateTip();
    }

    /**
     * 绑定显示最新一页的列表.
     */
    public void attach(ListView listView) {
        this.listView = listView;
        enabled = true;
        browsingOldMsgs = false;
        loadingMore = false;
        loadedCount = getListCount();
        updateTip();
    }

    /**
     * 绑定显示旧消息（搜索定位）的列表，滚动到底部时加载更新的消息.
     */
    public void attachForJump(ListView listView) {
        attach(listView);
        browsingOldMsgs = true;
    }

    public boolean isBrowsingOldMsgs() {
        return browsingOldMsgs;
    }

    public void reset() {
        browsingOldMsgs = false;
        loadingMore = false;
        unreadNum = 0;
        updateTip();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            hideTip();
        }
    }

    /**
     * 加载更新消息的结果条数；0 表示已经到了最新的消息.
     */
    public void onLoadMoreFinish(int size) {
        loadingMore = false;
        if (size == 0) {
            browsingOldMsgs = false;
        }
    }

    public void addLoadedCount(int count) {
        loadedCount += count;
    }

    public void onNewMsg() {
        loadedCount++;
    }

    public void onMsgRemoved() {
        if (loadedCount > 0) {
            loadedCount--;
        }
    }

    public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!enabled || totalItemCount <= 0) {
            return;
        }
        // The tip goes once the first unread row has been on screen.
        if (unreadNum > 0 && firstVisibleItem <= totalItemCount - unreadNum) {
            unreadNum = 0;
            hideTip();
        }
        if (browsingOldMsgs && !loadingMore && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            if (listener != null) {
                listener.onScrollDown();
            }
        }
    }

    public void release() {
        hideTip();
        if (tipView != null && tipView.getParent() instanceof ViewGroup) {
            ((ViewGroup) tipView.getParent()).removeView(tipView);
        }
        tipView = null;
        listView = null;
        listener = null;
        activity = null;
    }

    private int getListCount() {
        if (listView == null) {
            return 0;
        }
        ListAdapter adapter = listView.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private void onTipClick() {
        int count = Math.max(loadedCount, getListCount());
        int unread = unreadNum;
        unreadNum = 0;
        hideTip();
        if (listener == null || unread <= 0) {
            return;
        }
        if (unread <= count) {
            listener.onClickAndScrollToTop(count - unread);
        } else {
            listener.onClickAndJumpMultiPage(unread);
        }
    }

    private void updateTip() {
        if (!enabled || unreadNum <= 0 || listView == null) {
            hideTip();
            return;
        }
        // No tip when every unread row is already on screen.
        int total = getListCount();
        if (total > 0 && listView.getChildCount() > 0 && listView.getFirstVisiblePosition() <= total - unreadNum) {
            return;
        }
        ensureTipView();
        if (tipView == null) {
            return;
        }
        tipView.setText(activity.getString(R.string.unread_msg_count_tip, unreadNum));
        tipView.setVisibility(View.VISIBLE);
    }

    private void hideTip() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    private void ensureTipView() {
        if (tipView != null || activity == null) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            return;
        }
        tipView = new TextView(activity);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
        tipView.setPadding(pad * 2, pad, pad * 2, pad);
        tipView.setTextColor(Color.rgb(0x33, 0x99, 0xff));
        tipView.setBackgroundColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTipClick();
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        lp.topMargin = pad * 10;
        ((FrameLayout) content).addView(tipView, lp);
    }
}
